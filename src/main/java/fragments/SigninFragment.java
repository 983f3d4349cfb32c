/*
 * Shows a sign-in screen, checks that email and password were typed, and sends them with the
 * stored language id in a Volley GET request. On a successful reply it stores the returned profile
 * in prefs, rebuilds the local category table, registers the Firebase push token, and replaces
 * itself with the payment or home screen. onCreateView applies the stored language before
 * inflating. onActivityCreated then wires every view and listener from the view field, so it
 * depends on onCreateView having run first. An optional "go_to_page" argument picks the screen
 * shown after sign-in and is passed on to the sign-up screen.
 */
package fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;

import constants.Constants;
import constants.prefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.SscDbHelper;
import utils.utils_2;

public class SigninFragment extends Fragment {
    View view;
    EditText email_txt,password_txt;
    Button signin_btn;
    TextView link_signup,link_forgotpwd,select_lang_btn;
    /**
     * Static, so every instance shares it; each onActivityCreated replaces it with a fresh queue.
     */
    static RequestQueue queue;
    CheckBox keep_singned_in;
    /**
     * Arguments captured in onActivityCreated; null when the fragment was created without
     * arguments, which is why each use checks it first.
     */
    Bundle bundle;
    SscDbHelper DbHelper;
    /**
     * Two-letter code derived from the stored language id; used only to build the locale in
     * onCreateView.
     */
    String lang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Language id maps to a locale code: "2" gives "hi", "3" gives "mi", "4" gives "gu", and
        // any other id gives "en". equals is called on the returned id, so get_user_lang_id must
        // not return null.
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang="hi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang="mi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang="gu";
        }else{
            lang="en";
        }
        Log.d("log","language id:"+lang);
        Locale locale = new Locale(lang);
        // The default locale and the base context's resources are updated before inflate so the
        // layout's strings resolve in the chosen language; changing them after inflating would
        // leave the text already on screen in the previous language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_signin, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast requires the host to be an AppCompatActivity; the sign-in screen runs with the
        // action bar hidden.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionbar = activity.getSupportActionBar();
        actionbar.hide();
        queue=Volley.newRequestQueue(getActivity());
        DbHelper=new SscDbHelper(getActivity());
        MainActivity.send_google_track("Sign in",getActivity());
        // Stored globally so save_token can build its own queue and read prefs from a network
        // callback without calling getActivity.
        Constants.activity=getActivity();
        bundle=this.getArguments();
        link_forgotpwd=(TextView)view.findViewById(R.id.link_forgotpwd);
        link_signup=(TextView)view.findViewById(R.id.link_signup);
        signin_btn=(Button)view.findViewById(R.id.signin_btn);
        email_txt=(EditText)view.findViewById(R.id.email_txt);
        password_txt=(EditText)view.findViewById(R.id.password_txt);
        keep_singned_in=(CheckBox)view.findViewById(R.id.keep_singned_in);
        select_lang_btn=(TextView)view.findViewById(R.id.select_lang_btn);
        // Every click calls keep_singned_in, whether the box becomes checked or unchecked; prefs
        // alone decides what that call records.
        keep_singned_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.getInstance(getActivity()).keep_singned_in();
            }
        });
        // The language screen is pushed onto the back stack, so going back recreates this view and
        // onCreateView re-applies the possibly changed language.
        select_lang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                fragment = new ChooseLanguageFragment();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "CHOOSE_LANG_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        // When the remember flag is set, the saved email and password are filled in and the box is
        // ticked so its state matches the flag.
        if(prefs.getInstance(getActivity()).is_keep_singned_in()){
            email_txt.setText(prefs.getInstance(getActivity()).get_user_email());
            password_txt.setText(prefs.getInstance(getActivity()).get_user_password());
            keep_singned_in.setChecked(true);
        }
        signin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when offline only the no_internet toast is shown
                // and no request is built.
                if(utils_2.isNetworkConnected(getActivity())) {
                    final String email=email_txt.getText().toString();
                    final String password=password_txt.getText().toString();
                    // Only the first missing field is reported: if both are empty, only the email
                    // alert appears.
                    if(email.length()==0){
                        Toast.makeText(getActivity(),R.string.enter_email_alert,Toast.LENGTH_SHORT).show();
                    }else if(password.length()==0){
                        Toast.makeText(getActivity(),R.string.enter_password_alert,Toast.LENGTH_SHORT).show();
                    }
                    // Sending is gated separately from the alert branch, so a request goes out
                    // only when both fields are non-empty.
                    if(email.length()>0 && password.length()>0) {
                        // Both values pass through Uri.encode so characters such as & or = cannot
                        // split the query; for example "a&b" is sent as "a%26b". SIGN_IN_URL is
                        // joined directly to "username=", so it must already end where a parameter
                        // can start.
                        String server_url = Constants.SIGN_IN_URL + "username=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
                        // The logged URL is built without the password parameter.
                        Log.d("log", "SERVER URL:" + Constants.SIGN_IN_URL + "username=" + Uri.encode(email) + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, server_url, (JSONObject) null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // getActivity is null if the fragment was detached before the
                                // reply arrived; the check and the swallowed NullPointerException
                                // keep keyboard hiding from aborting the handler.
                                if (response != null) {
                                    try {
                                        if (getActivity() != null) {
                                            utils_2.hideSoftKeyboard(getActivity());
                                        }
                                    } catch (NullPointerException e) {

                                    }
                                    try {
                                        // Only the first object of "result" is read. A
                                        // login_status of "failed" shows the server's message; any
                                        // other status is treated as success.
                                        JSONArray result_array = response.getJSONArray("result");
                                        JSONObject result_obj = result_array.getJSONObject(0);
                                        if (result_obj.getString("login_status").equals("failed")) {
                                            Toast.makeText(getActivity(), result_obj.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {

                                            // The typed password is saved, not a value from the
                                            // reply. Any missing key throws JSONException, which
                                            // lands in the outer catch, so nothing further is
                                            // stored and no navigation happens.
                                            prefs.getInstance(getActivity()).setLogin(result_obj.getString("user_id"), result_obj.getString("name"), password, result_obj.getString("mobile_number"), result_obj.getString("email"),
                                                    result_obj.getString("cat_ids"), result_obj.getString("support"), result_obj.getString("keep_going"), result_obj.getString("city"),
                                                    result_obj.getString("age_group"), result_obj.getString("lang_id"), result_obj.getString("language"));

                                            // cat_ids is a comma-separated list, and the table is
                                            // cleared before refilling so it mirrors this login
                                            // only. For example "3,7,12" inserts "3", "7" and
                                            // "12", "5" inserts one row, and an empty string takes
                                            // the else branch and inserts one empty id.
                                            String cat_ids = result_obj.getString("cat_ids");
                                            if(cat_ids.contains(",")){
                                                DbHelper.deletecattable();
                                                String[] separated = cat_ids.split(",");
                                                try {
                                                    for (int i = 0; i < separated.length; i++) {
                                                        DbHelper.insert_cat_id(""+ separated[i]);
                                                    }
                                                }catch (ArrayIndexOutOfBoundsException e){
                                                }
                                            }else{
                                                DbHelper.deletecattable();
                                                DbHelper.insert_cat_id(cat_ids);
                                            }


                                            // Set before save_token runs, because save_token reads
                                            // Constants.user_id to build its request URL.
                                            Constants.user_id = result_obj.getString("user_id");
                                            // A token already available is saved at once;
                                            // otherwise control passes to GetFireBaseTokenSignin's
                                            // onTokenRefresh.
                                            if (FirebaseInstanceId.getInstance().getToken() != null) {
                                                Log.d("log", "firebase token:" + FirebaseInstanceId.getInstance().getToken());
                                                save_token(FirebaseInstanceId.getInstance().getToken());
                                            } else {
                                                GetFireBaseTokenSignin fcm_token = new GetFireBaseTokenSignin();
                                                fcm_token.onTokenRefresh();
                                            }

                                            MainActivity.setmenu_lang();

                                            // Navigation happens only if prefs reports a logged-in
                                            // state after setLogin; otherwise the user stays here
                                            // with no message.
                                            if (prefs.getInstance(getActivity()).is_logged_in()) {
                                                if (bundle != null) {
                                                    // Only "payment" leads to PaymentFragment, which is
                                                    // told to go "home" next. Any other value, a missing
                                                    // value or no bundle leads to HomeFragment. None of
                                                    // these replacements is added to the back stack.
                                                    if (bundle.getString("go_to_page") != null && bundle.getString("go_to_page").equals("payment")) {
                                                        Fragment fragment;
                                                        FragmentManager fragmentManager;
                                                        FragmentTransaction fragmentTransaction;
                                                        fragment = new PaymentFragment();
                                                        Bundle args = new Bundle();
                                                        args.putString("go_to_page", "home");
                                                        fragment.setArguments(args);
                                                        fragmentManager = getFragmentManager();
                                                        fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "PAYMENT_FRAG");
                                                        fragmentTransaction.commit();
                                                    } else {
                                                        Fragment fragment;
                                                        FragmentManager fragmentManager;
                                                        FragmentTransaction fragmentTransaction;
                                                        fragment = new HomeFragment();
                                                        fragmentManager = getFragmentManager();
                                                        fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                                                        fragmentTransaction.commit();
                                                    }
                                                } else {
                                                    Fragment fragment;
                                                    FragmentManager fragmentManager;
                                                    FragmentTransaction fragmentTransaction;
                                                    fragment = new HomeFragment();
                                                    fragmentManager = getFragmentManager();
                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                                                    fragmentTransaction.commit();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any parsing or storage failure is only logged, leaving
                                        // the user on this screen.
                                        Log.d("log", "login response:" + e);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Guards against a fragment that was detached while the request
                                // was in flight.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        queue.add(jsObjRequest);
                    }
                }else{

                    Toast.makeText(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // go_to_page is forwarded so the sign-up flow ends at the same destination; the screen is
        // pushed so back returns here.
        link_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                fragment = new SignUpFragment();
                if(bundle!=null) {
                    if (bundle.getString("go_to_page") != null) {
                        Bundle args = new Bundle();
                        args.putString("go_to_page", bundle.getString("go_to_page"));
                        fragment.setArguments(args);
                    }
                }
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "SIGNUP_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Pushed onto the back stack, so back returns to sign-in.
        link_forgotpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                fragment = new ForgotPasswordFragment();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "FORGOTPASS_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // The root view must be focusable and focused to receive key events; without this, onKey
        // would not see the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_UP handles one press once. One back-stack entry is popped
                // if any exist, otherwise the host activity finishes; returning true consumes the
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Reads the entry count once, then pops that many entries synchronously. It then removes each
     * fragment still listed by the manager, each in its own transaction.
     */
    public void clearStack() {
        //Here we are clearing back stack fragment entries
        FragmentManager fm = getFragmentManager();
        int backStackEntry = fm.getBackStackEntryCount();
        if (backStackEntry > 0) {
            for (int i = 0; i < backStackEntry; i++) {
                fm.popBackStackImmediate();
            }
        }

        //Here we are removing all the fragment that are shown here
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (int i = 0; i < fm.getFragments().size(); i++) {
                Fragment mFragment = fm.getFragments().get(i);
                if (mFragment != null) {
                    fm.beginTransaction().remove(mFragment).commit();
                }
            }
        }
    }
    /**
     * Registers the Firebase token with AppsFlyer, then sends it to the server with the user id,
     * device id, language id and device=android. It uses Constants.activity rather than
     * getActivity, so it depends on onActivityCreated having stored a host activity.
     */
    public void save_token(final String firebase_token){
        AppsFlyerLib.getInstance().updateServerUninstallToken(getActivity(), firebase_token);
        RequestQueue request_queue= Volley.newRequestQueue(Constants.activity);
        // Constants.user_id must already hold the signed-in user's id, since it is concatenated as
        // is.
        String SERVER_URL=Constants.SAVE_TOKEN_URL+"user_id="+Constants.user_id+"&token="+firebase_token+"&device_id="+utils_2.get_udid(Constants.activity)+"&lang_id="+prefs.getInstance(Constants.activity).get_user_lang_id()+"&device=android";
        Log.d("log", "SERVER URL:" + SERVER_URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, SERVER_URL, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Only the first result object is read, and nothing is done with it;
                        // neither a reply nor a failure changes app state.
                        JSONArray result_array = response.getJSONArray("result");
                        JSONObject result_obj = result_array.getJSONObject(0);
                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request_queue.add(jsObjRequest);
    }
}
