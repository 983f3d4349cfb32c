/*
 * Checks an e-mail address on the device and then asks the server to start a password reset for
 * it. onCreateView applies the user's stored language before inflating the layout.
 * onActivityCreated needs that inflated view: it sets up the activity's shared toolbar, builds a
 * Volley queue and wires the send and back buttons. The send handler validates the address,
 * disables itself and sends one GET request. Either listener re-enables the button if the fragment
 * is still attached, and a success answer leaves the screen through the activity's back handling.
 */
package fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

/**
 * Asks the server to send a password reset for an e-mail address; opened from the sign-in
 * screen.
 */
public class ForgotPasswordFragment extends Fragment {

    /**
     * Set by onCreateView and read in onActivityCreated to find the form widgets, so it is only
     * usable once onCreateView has returned.
     */
    View view;
    AVLoadingIndicatorView avi;
    EditText email_et;
    Button send_btn;
    /**
     * Created once in onActivityCreated; each tap on send that passes the checks adds exactly one
     * request to it.
     */
    private RequestQueue queue;
    ConnectionDetector con;
    Toolbar toolbar;
    Button menu_btn, send_msg_btn;
    FrameLayout menu_fl;
    TextView toolbar_title;
    ImageView search_btn, back_btn, home_btn;

    public ForgotPasswordFragment() {

    }

    public View onCreateView(LayoutInflater layoutflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored language id "2", "3" or "4" picks hi, mi or gu; any other value falls back to en,
        // so id "1" gives en.
        String lang_code = "en";
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            lang_code = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            lang_code = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            lang_code = "gu";
        }
        Locale myLocale = new Locale(lang_code);
        // The default locale and the base context's resources are switched before the inflate
        // below, so the layout's strings and later getString calls resolve in the chosen language.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = layoutflater.inflate(R.layout.fragment_forgot_password, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the sign-in screen hides the toolbar; this screen needs its back button
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        con = new ConnectionDetector(getActivity());

        // The toolbar belongs to the activity and every screen shares it, so this screen must set
        // each button's visibility itself and leave only back showing.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(R.string.forgot_password_txt);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        back_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.GONE);

        MainActivity.hide_notf_count();

        queue = Volley.newRequestQueue(getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        email_et = (EditText) view.findViewById(R.id.email_et);
        send_btn = (Button) view.findViewById(R.id.send_btn);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = email_et.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty, then bad format, then
                // no network. An empty field therefore shows the empty-field alert, never the
                // format alert, and no request goes out until all checks pass.
                if (email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.enter_email_alert, Toast.LENGTH_LONG).show();
                } else if (!utils_2.isValidEmaillId(email)) {
                    Toast.makeText(getActivity(), R.string.invalid_email_alert, Toast.LENGTH_LONG).show();
                } else if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                    // The keyboard is closed and the spinner shown; the spinner stays until one of
                    // the two listeners below runs.
                    utils_2.hideSoftKeyboard(getActivity());
                    avi.setVisibility(View.VISIBLE);
                    // disabled while the request is out, so one tap sends one request
                    send_btn.setEnabled(false);

                    String url = Constants.FORGOT_PASSWORD_URL + "email=" + URLEncoder.encode(email) + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();

                    Log.d("log", "SERVER URL:" + url);

                    JsonObjectRequest request = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // the user may have left the screen meanwhile
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    // The spinner is hidden and the button re-enabled before
                                    // parsing, so a malformed reply still leaves the form usable.
                                    avi.setVisibility(View.GONE);
                                    send_btn.setEnabled(true);

                                    try {
                                        // Expects a reply shaped like
                                        // {"result":[{"status":...,"message":...}]}; a missing key
                                        // lands in the catch, which only prints the stack trace.
                                        JSONObject json = response.getJSONArray("result").getJSONObject(0);

                                        // The server's own message is shown for every status, so a
                                        // refusal is explained in the server's wording.
                                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();

                                        if (json.getString("status").equals("success")) {
                                            // Only status "success" leaves the screen; any other
                                            // status keeps the form so the address can be
                                            // corrected.
                                            getActivity().onBackPressed();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or HTTP failure is only logged: the spinner goes
                                    // and the button returns, but no toast explains it.
                                    Log.d("log", "volley error:" + error);
                                    if (getActivity() != null) {
                                        avi.setVisibility(View.GONE);
                                        send_btn.setEnabled(true);
                                    }
                                }
                            });
                    // Volley delivers both listeners on the main thread, which is why they can
                    // touch the views directly.
                    queue.add(request);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideSoftKeyboard dereferences the activity, so on a detached fragment it throws;
                // the empty catch turns that into a tap that does nothing.
                try {
                    utils_2.hideSoftKeyboard(getActivity());
                    FragmentManager fragmentManager = getFragmentManager();
                    // With an empty back stack there is no earlier screen to pop to, so the tap
                    // does nothing.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack();
                    }
                } catch (NullPointerException e) {

                }
            }
        });

    }

}
