/*
 * Shows two texts fetched from the server, lets the user register interest in two request types,
 * and opens a feedback screen. onCreateView sets the locale from the stored language id and
 * inflates the layout into view. onActivityCreated then uses that view and the activity toolbar,
 * so it needs onCreateView to have run first. When online, one JSON request fills both texts; when
 * offline, the texts come from pages cached in prefs. Each interest button asks for confirmation
 * and sends a request through the shared Volley queue. On success it stores the returned flag in
 * prefs and hides itself, so the button stays hidden on later visits.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.R;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

public class RequestFragment extends Fragment {

    /**
     * Every network path checks this together with utils_2.isNetworkConnected, and both must
     * report a connection before any request is sent.
     */
    ConnectionDetector con;
    /**
     * Created in onActivityCreated and reused for the text request and both interest requests.
     */
    RequestQueue queue;

    /**
     * Spinner for the text request only; the interest requests run without it.
     */
    AVLoadingIndicatorView avi;

    TextView toolbar_title;
    Toolbar toolbar;
    /**
     * These toolbar controls belong to the activity layout, not this fragment's view, so other
     * screens also change their visibility and click handlers.
     */
    Button menu_btn, send_msg_btn;
    ImageView home_btn, back_btn;
    TextView keep_going_txt,support_txt;
    /**
     * Either button is hidden at start when its matching prefs flag is "yes".
     */
    TextView support_req_btn, keep_coming_req_btn;
    /**
     * Root of the inflated layout. It is set in onCreateView and read in onActivityCreated to find
     * the content widgets.
     */
    View view;

    /**
     * Picks a language code from the stored id: "2" gives "hi", "3" gives "mi", "4" gives "gu",
     * and any other value keeps "en".
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Apply the locale matching the user's selected language id
        String languageToLoad  = "en";

        // For example, a stored id of "3" fails this test, matches the next one, and yields "mi".
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2"))
            languageToLoad = "hi";
        else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3"))
            languageToLoad = "mi";
        else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4"))
            languageToLoad = "gu";

        // The locale becomes the default and is pushed into the base context resources before
        // inflating. The layout's strings and later getString calls then resolve in that language;
        // inflating first would use the previous locale.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(
                R.layout.fragment_request, container, false);

        return view;
    }

    /**
     * Sets the toolbar for this screen, loads the two texts from the server or the cache, then
     * attaches handlers to the two interest buttons and the message button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar lives in the activity, so it is looked up through getActivity rather than
        // view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("");

        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        // Each toolbar control gets an explicit visibility because the previous screen may have
        // left it in another state: here back and home are hidden, while menu and message are
        // shown.
        back_btn.setVisibility(View.GONE);
        menu_btn.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.GONE);

        con = new ConnectionDetector(getActivity());
        queue = Volley.newRequestQueue(getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        support_txt=(TextView)view.findViewById(R.id.support_txt);
        keep_going_txt=(TextView)view.findViewById(R.id.keep_going_txt);

        support_req_btn = (TextView) view.findViewById(R.id.support_req_btn);
        keep_coming_req_btn = (TextView) view.findViewById(R.id.keep_coming_req_btn);
        // A stored "yes" means interest was already recorded, so the matching button is hidden to
        // stop a second request.
        if (prefs.getInstance(getContext()).get_support().equals("yes"))
            support_req_btn.setVisibility(View.GONE);

        if (prefs.getInstance(getActivity()).get_keep_going().equals("yes"))
            keep_coming_req_btn.setVisibility(View.GONE);

        // Both connectivity checks must pass to fetch fresh texts; otherwise the else branch falls
        // back to cached pages.
        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
            // The user id and language id go in the query, so the server returns the texts in the
            // user's language.
            String url = Constants.GET_SUPPORT_TEXT + "user_id=" + prefs.getInstance(getActivity()).get_user_id()+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
            Log.d("log", "SERVER URL:" + url);
            avi.show();
            // With a null JSON body, Volley sends this JsonObjectRequest as a GET, and both
            // listeners run on the main thread.
            JsonObjectRequest getdata = new JsonObjectRequest(
                    url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                avi.hide();
                                try {
                                    // The response holds a "status" array whose first element
                                    // carries status and message, plus "support" and "keep_going"
                                    // arrays whose first element carries HTML in page_content.
                                    JSONArray array_res = response.getJSONArray("status");

                                    JSONObject object_data_status = array_res.getJSONObject(0);
                                    // On "failure" the server message is shown and both texts keep
                                    // their current content.
                                    if (object_data_status.getString("status").equals("failure")) {
                                        Toast.makeText(getActivity(), object_data_status.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        array_res = response.getJSONArray("support");

                                        JSONObject object_data = array_res.getJSONObject(0);
                                        // Html.fromHtml turns the page_content markup into styled
                                        // text for the TextView.
                                        support_txt.setText(Html.fromHtml(object_data.getString("page_content")));

                                        array_res = response.getJSONArray("keep_going");

                                        object_data = array_res.getJSONObject(0);
                                        keep_going_txt.setText(Html.fromHtml(object_data.getString("page_content")));
                                    }

                                } catch (Exception e) {

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The spinner is hidden first. The toast needs getActivity to be
                            // non-null, because the error can arrive after the fragment has left
                            // its activity.
                            avi.hide();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            // Queuing starts the request asynchronously; onActivityCreated goes on to set up the
            // click handlers without waiting.
            queue.add(getdata);
        }else {
            // Offline path: the cached page under key "3" fills support_txt and the one under "4"
            // fills keep_going_txt. Each is used only when its stored id is non-empty; otherwise
            // the text keeps its layout value.
            avi.hide();
            if (prefs.getInstance(getActivity()).get_static_page_id("3").length() > 0)
                support_txt.setText(Html.fromHtml(prefs.getInstance(getActivity()).get_static_page_content("3")));

            if (prefs.getInstance(getActivity()).get_static_page_id("4").length() > 0)
                keep_going_txt.setText(Html.fromHtml(prefs.getInstance(getActivity()).get_static_page_content("4")));

        }

        // Confirms before sending the support request; with no connection it shows the no_internet
        // toast and no dialog.
        support_req_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(Html.fromHtml("<font color='#000000'> Shall we record your interest in Support-ji? We will keep you updated about the launch on this service. </font>"));

                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // req_type=support selects which interest is recorded for this
                                    // user.
                                    String url = Constants.REQUEST_URL + "user_id=" + prefs.getInstance(getActivity()).get_user_id()+"&req_type=support&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
                                    Log.d("log", "SERVER URL:" + url);
                                    JsonObjectRequest getdata = new JsonObjectRequest(
                                            url,
                                            null,
                                            new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    if (response != null) {
                                                        try {
                                                            // Interest responses use a "result" array, unlike
                                                            // the "status" array of the text request.
                                                            JSONArray array_res = response.getJSONArray("result");
                                                            JSONObject object_data = array_res.getJSONObject(0);
                                                            if (object_data.getString("status").equals("failure")) {
                                                                Toast.makeText(getActivity(), object_data.getString("message"), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // Stores the server's support value. On the next
                                                                // visit, onActivityCreated compares it with "yes" to
                                                                // decide whether to hide the button.
                                                                prefs.getInstance(getActivity()).set_support(object_data.getString("support"));
                                                                // Hidden right away so the button cannot be pressed
                                                                // again during this visit.
                                                                support_req_btn.setVisibility(View.GONE);
                                                                Toast.makeText(getActivity(), "Your interest in Support-ji has been recorded.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            // A response missing the expected keys is reported
                                                            // as request_failed, once the fragment is confirmed
                                                            // to still be attached.
                                                            if (getActivity() != null) {
                                                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                    );
                                    queue.add(getdata);
                                }
                            });
                    // The dialog closes itself when either button is pressed, so Cancel needs no
                    // action.
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    // getButton returns the dialog buttons only after show, so they are coloured
                    // after it.
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same confirm, send, store and hide flow as the support button, but with
        // req_type=keep_going and the keep_going flag.
        keep_coming_req_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(Html.fromHtml("<font color='#000000'> Shall we record your interest in Keep Going-ji? We will keep you updated about the launch on this service. </font>"));

                    builder.setCancelable(false);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // req_type=keep_going selects the second interest type for
                                    // this user.
                                    String url = Constants.REQUEST_URL + "user_id=" + prefs.getInstance(getActivity()).get_user_id()+"&req_type=keep_going";
                                    Log.d("log", "SERVER URL:" + url);
                                    JsonObjectRequest getdata = new JsonObjectRequest(
                                            url,
                                            null,
                                            new Response.Listener<JSONObject>() {

                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    if (response != null) {
                                                        try {
                                                            JSONArray array_res = response.getJSONArray("result");
                                                            JSONObject object_data = array_res.getJSONObject(0);
                                                            if (object_data.getString("status").equals("failure")) {
                                                                Toast.makeText(getActivity(), object_data.getString("message"), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                               // Saves the returned keep_going value, which
                                                               // onActivityCreated checks against "yes" on later
                                                               // visits.
                                                               prefs.getInstance(getActivity()).set_keep_going(object_data.getString("keep_going"));
                                                                // Hides the button at once so the same interest is
                                                                // not sent twice in this visit.
                                                                keep_coming_req_btn.setVisibility(View.GONE);
                                                                Toast.makeText(getActivity(), "Your interest in Keep Going-ji has been recorded.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            // A malformed response is reported as a failed
                                                            // request, like a network error.
                                                            if (getActivity() != null) {
                                                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                    );
                                    queue.add(getdata);
                                }
                            });
                    // Cancel just closes the dialog, so no request is sent.
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    // The buttons exist only once the dialog is shown, which is why colouring
                    // follows show.
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A logged-in user goes to FeedbackFragment with click_from "help"; anyone else gets a
        // sign-in popup.
        send_msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getInstance(getActivity()).is_logged_in()) {
                    Fragment fragment = null;

                    fragment = new FeedbackFragment();
                    Bundle b = new Bundle();
                    b.putString("click_from", "help");
                    fragment.setArguments(b);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Replacing the container and adding to the back stack lets Back return to
                    // this screen.
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "FEEDBACK_FRAG");
                    fragmentTransaction.addToBackStack(null);

                    // Commit the transaction
                    fragmentTransaction.commit();
                } else {
                    // The custom dialog uses the alert_popup layout instead of AlertDialog, so its
                    // title and buttons are looked up by id.
                    final Dialog dialog = new Dialog(getActivity());

                    // Inflate and set the layout for the dialog
                    dialog.setContentView(R.layout.alert_popup);

                    dialog.setTitle("Title...");
                    // Full width with wrapped height, and a transparent window background, so only
                    // the layout's own drawing shows.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
                    title_tv.setText(getResources().getString(R.string.sign_in_alert));

                    TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
                    cancel_btn.setVisibility(View.VISIBLE);

                    TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
                    // The OK button is relabelled to lead to sign-in instead of a plain
                    // confirmation.
                    ok_btn.setText(R.string.sign_in_alert_btn);
                    ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed before navigating so the popup does not remain over
                            // SigninFragment.
                            dialog.dismiss();

                            Fragment fragment = null;

                            fragment = new SigninFragment();

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            // Added to the back stack so that Back after sign-in returns to this
                            // screen.
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "SIGN_IN_FRAG");
                            fragmentTransaction.addToBackStack(null);

                            // Commit the transaction
                            fragmentTransaction.commit();

                        }
                    });

                    dialog.show();

                    // This listener is attached after show but before the user can tap; it closes
                    // the popup without navigating.
                    cancel_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        });

    }
}
