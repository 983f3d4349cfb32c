/*
 * Lets a signed-in user change their password. Before inflating the form it sets the app locale
 * from the stored language id. Once the activity exists it adapts the shared toolbar, hides the
 * menu and search controls, and wires two buttons. The update button checks both fields and sends
 * the current and new passwords to the server in a Volley GET request. On success it clears the
 * fields, saves the new password in prefs and leaves the screen. The back button pops the fragment
 * back stack.
 */
package fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

/**
 * Every view field is assigned in onActivityCreated, so all of them are null between construction
 * and that callback.
 */
public class ChangePasswordFragment extends Fragment {

    View view;
    AVLoadingIndicatorView avi;
    EditText curpass,newpass;
    TextView update_btn;
    private RequestQueue queue;
    InputMethodManager imm;
    Toolbar toolbar;
    Button menu_btn;
    FrameLayout menu_fl;
    TextView toolbar_title;
    ImageView search_btn, back_btn;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public ChangePasswordFragment() {

    }

    public View onCreateView(LayoutInflater layoutflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored language id picks the locale: "2" gives "hi", "3" gives "mi", "4" gives "gu",
        // and any other value, including an empty one, stays at "en".
        String lang_code = "en";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang_code = "hi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang_code = "mi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang_code = "gu";
        }
        // The locale is applied to the default and to the base context's resources before
        // inflation, so the layout's strings resolve in the chosen language.
        Locale myLocale = new Locale(lang_code);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());

        // The inflated view is kept because onActivityCreated looks up the form widgets in it.
        view = layoutflater.inflate(R.layout.fragment_change_password, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The toolbar belongs to the activity and is shared by fragments, so this screen sets its
        // own title and hides the controls it does not use.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.change_password_txt);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);

        MainActivity.hide_notf_count();

        MainActivity.send_google_track("Change Password",getActivity());

        // A new queue is created on each activity creation and serves only this screen's requests.
        queue = Volley.newRequestQueue(getActivity());

        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        curpass = (EditText) view.findViewById(R.id.curpass);
        newpass = (EditText) view.findViewById(R.id.newpass);
        update_btn = (TextView) view.findViewById(R.id.update_btn);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String current_pass = curpass.getText().toString();
                String new_pass = newpass.getText().toString();

                boolean are_fields_valid = true;

                // The current-password check and the new-password checks run separately, so an
                // empty current password and a short new one each show their own alert on the same
                // tap.
                if (current_pass.equals("")) {
                    Toast.makeText(getActivity(), R.string.enter_current_pass_alert, Toast.LENGTH_LONG).show();
                    are_fields_valid = false;
                } if (new_pass.length() == 0) {
                    Toast.makeText(getActivity(), R.string.enter_new_pass_alert, Toast.LENGTH_LONG).show();
                    are_fields_valid = false;
                } else if (new_pass.length() < 6) {
                    Toast.makeText(getActivity(), R.string.min_pass_alert, Toast.LENGTH_SHORT).show();
                    are_fields_valid = false;
                }

                if (are_fields_valid) {

                    // The spinner stays visible until the success or error listener hides it.
                    avi.setVisibility(View.VISIBLE);

                    String user_id = prefs.getInstance(getActivity()).get_user_id();


                    Log.d("log","SERVER URL:" + Constants.CHANGE_PASSWORD_URL + "user_id=" + user_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
                    // The base URL must already end where a query parameter can follow, because
                    // "user_id=" is appended directly. Only the two passwords are URL-encoded. A
                    // null body makes this a GET request.
                    JsonObjectRequest request = new JsonObjectRequest(Constants.CHANGE_PASSWORD_URL + "user_id=" + user_id + "&cur_pass=" + URLEncoder.encode(current_pass) + "&new_pass=" + URLEncoder.encode(new_pass) + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(), null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    avi.setVisibility(View.GONE);

                                    // The keyboard is hidden with the new-password field's window
                                    // token once any response arrives.
                                    imm.hideSoftInputFromWindow(newpass.getWindowToken(), 0);

                                    try {

                                        // A missing "status" or "message" key throws
                                        // JSONException, which the empty catch below swallows,
                                        // leaving the fields unchanged.
                                        Log.d("log","RESULT:" + response.getString("status"));

                                        // The user may have left the screen already: the answer is then told and
                                        // saved through the main activity, and there is no screen to go back from.
                                        if (response.getString("status").equals("Failed")) {

                                            Toast.makeText(Constants.activity, response.getString("message"), Toast.LENGTH_LONG).show();

                                        } else {
                                            Toast.makeText(Constants.activity, response.getString("message"), Toast.LENGTH_LONG).show();

                                            newpass.setText("");
                                            curpass.setText("");

                                            // The stored password becomes the value captured when
                                            // the button was tapped, not whatever the field holds
                                            // now.
                                            prefs.getInstance(Constants.activity).updatePassword(new_pass);

                                            if (getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }

                                    } catch (JSONException e) {

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or server error the spinner is hidden, and the
                                    // toast appears only while the fragment is still attached.
                                    avi.setVisibility(View.GONE);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    queue.add(request);
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager can return null once the fragment is detached; the
                // NullPointerException catch makes the tap do nothing in that case.
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    int backStackCount = fragmentManager.getBackStackEntryCount();
                    if (backStackCount > 0) {
                        fragmentManager.popBackStack();
                    }
                }catch(NullPointerException e){

                }
            }
        });

    }

}
