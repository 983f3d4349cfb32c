/*
 * Shows the signed-in user's greeting, email and phone from prefs, links to the change-password,
 * profile and settings screens, and refreshes app settings from the server. onCreateView applies
 * the stored language as the default locale before inflating. onActivityCreated sets up the shared
 * toolbar, creates the database helper and request queue, calls load_settings and fills the texts.
 * load_settings queues a Volley request whose callback saves the returned settings into prefs,
 * stores per-page audio entries and, when the local database holds no category id, seeds it from
 * default_categories. The toolbar back button and the hardware back key both open HomeFragment
 * rather than popping the back stack.
 */
package fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import constants.Constants;
import constants.prefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.SscDbHelper;
import utils.utils_2;

public class MyAccountFragment extends Fragment {

    View view;
    /**
     * Created in onActivityCreated and stopped in onDestroyView, so it lives as long as the view.
     */
    private RequestQueue queue;
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView search_btn, home_btn, back_btn;
    Button menu_btn, send_msg_btn;
    Button menu_notif_count_tv;
    TextView change_pass, username, email_txt, mobilenum_txt;
    ConnectionDetector con;
    FrameLayout menu_fl;
    /**
     * Local database used only by load_settings, to check for and seed category ids.
     */
    SscDbHelper DbHelper;
    TextView profile_btn,settings_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        String languageToLoad;


        // Same id-to-locale mapping as the other screens: "2", "3" and "4" give "hi", "mi" and
        // "gu", and anything else gives "en".
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            languageToLoad = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            languageToLoad = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            languageToLoad = "gu";
        } else {
            languageToLoad = "en";
        }
        final Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());


        view = inflater.inflate(R.layout.fragment_my_account, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        con = new ConnectionDetector(getActivity());
        DbHelper = new SscDbHelper(getActivity());
        // Must exist before load_settings runs, since that method adds its request here.
        queue = Volley.newRequestQueue(getActivity());
        MainActivity.send_google_track("My Profile", getActivity());
        //get toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        //get views from toolbar
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbar_title.setText(R.string.my_profile_txt);
        //toolbar btns
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        menu_notif_count_tv = (Button) toolbar.findViewById(R.id.menu_notif_count_tv);

        home_btn.setVisibility(View.VISIBLE);
        // The home button uses a listener shared through MainActivity, while the back button below
        // gets its own listener.
        home_btn.setOnClickListener(MainActivity.home_listener);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.GONE);
        MainActivity.hide_notf_count();

        username = (TextView) view.findViewById(R.id.username);
        email_txt = (TextView) view.findViewById(R.id.email_txt);
        mobilenum_txt = (TextView) view.findViewById(R.id.mobilenum_txt);
        mobilenum_txt = (TextView) view.findViewById(R.id.mobilenum_txt);
        change_pass = (TextView) view.findViewById(R.id.change_pass);
        profile_btn = (TextView) view.findViewById(R.id.profile_btn);
        settings_btn = (TextView) view.findViewById(R.id.settings_btn);

        // Runs after DbHelper and queue are created, since both it and its callback use them. The
        // request is asynchronous, so the texts below are filled first.
        load_settings();

        // Each line joins a localized label with a value from prefs, e.g. the R.string.hello text,
        // ", " and the stored user name.
        username.setText(getActivity().getResources().getString(R.string.hello)+", "+prefs.getInstance(getActivity()).get_user_name());
        email_txt.setText(getActivity().getResources().getString(R.string.enter_email_txt)+" : "+prefs.getInstance(getActivity()).get_user_email());
        mobilenum_txt.setText(getActivity().getResources().getString(R.string.your_phone)+" : "+prefs.getInstance(getActivity()).get_user_mobile());


        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("log", "ping response:" + con.isConnectingToInternet());
                // Both connectivity checks must pass before moving to the next screen; otherwise
                // only a toast is shown.
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                    ChangePasswordFragment fragment = new ChangePasswordFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "CHANGEPASS_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                    ProfileFragment fragment = new ProfileFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "PROFILE_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                    SettingsFragment fragment = new SettingsFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "SETTINGS_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });



        // Always opens HomeFragment and pushes the change onto the back stack, whatever screen
        // came before.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    HomeFragment fragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();

                } catch (NullPointerException e) {

                }

            }
        });
        // The view must be focusable in touch mode and hold focus; otherwise its OnKeyListener
        // never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP triggers the move, so one press opens HomeFragment once rather
                // than on both down and up. Returning true consumes the up event so it is not
                // passed on, and the down event falls through with false.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        try {


                            HomeFragment fragment = new HomeFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                            transaction.addToBackStack(null);
                            transaction.commit();

                        } catch (NullPointerException e) {

                        }

                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Builds the URL by appending query parameters with "&", so Constants.SETTINGS_URL is expected
     * to already have a query part. A logged-in user with language "1" and id "7" gives
     * SETTINGS_URL + "&lang_id=1&user_id=7", and a guest gets only the lang_id part.
     */
    public void load_settings() {
        String SETTINGS_URL;

        if (prefs.getInstance(getActivity()).is_logged_in()) {
            SETTINGS_URL = Constants.SETTINGS_URL + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id() + "&user_id=" + prefs.getInstance(getActivity()).get_user_id();
        } else {
            SETTINGS_URL = Constants.SETTINGS_URL + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
        }

        Log.d("log", "SERVER URL:" + SETTINGS_URL);

        // The error listener is empty, so a failed request leaves prefs and the database as they
        // were.
        JsonObjectRequest LOAD_SETTINGS = new JsonObjectRequest(SETTINGS_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {

                        // Only the first element of "settings" is read. All arguments are
                        // evaluated before setSettings runs, so one missing key throws a
                        // JSONException into the catch below and nothing is saved, including audio
                        // and categories.
                        JSONArray array_settings = response.getJSONArray("settings");
                        JSONObject settings_obj = array_settings.getJSONObject(0);

                        Log.d("log", "admob id:" + settings_obj.getString("admob_id"));

                        prefs.getInstance(getActivity()).setSettings(settings_obj.getString("app_share_url"), settings_obj.getString("app_share_text"), settings_obj.getString("article_share_text"),
                                settings_obj.getString("admob_status"), settings_obj.getString("admob_id"),
                                settings_obj.getString("custom_banner_id"), settings_obj.getString("custom_banner"), settings_obj.getString("custom_banner_url"), settings_obj.getString("custom_banner_arr"),
                                settings_obj.getString("admob_inter"), settings_obj.getString("admob_inter_id"),
                                settings_obj.getString("custom_inter_id"), settings_obj.getString("custom_inter"), settings_obj.getString("custom_inter_url"), settings_obj.getString("custom_inter_arr"),
                                settings_obj.getInt("popup_interval"), settings_obj.getString("default_categories"),
                                settings_obj.getString("fb"), settings_obj.getString("twitter"), settings_obj.getString("gplus"), settings_obj.getString("help_video"),
                                settings_obj.getString("instagram"), settings_obj.getString("linkedin"), settings_obj.getString("mail"), settings_obj.getString("current_package_name"),
                                settings_obj.getString("current_package_id"), settings_obj.getString("show_pricing"));

                        MainActivity.hideMenu();

                        //store the audio file of each page
                        if (settings_obj.getString("audio").length() > 0) {
                            JSONArray audio_ar = settings_obj.getJSONArray("audio");
                            for (int i = 0; i < audio_ar.length(); i++) {
                                JSONObject audio_obj = audio_ar.getJSONObject(i);
                                prefs.getInstance(getActivity()).set_audio(audio_obj.getString("page"), audio_obj.getString("file"), getActivity());
                            }
                        }
                        // Seeding happens only while no category id is stored. A comma list such
                        // as "3,5" clears the table and inserts "3" and "5". A single value such
                        // as "4" is inserted without clearing.
                        if (!DbHelper.check_catid_exists()) {
                            String categories = settings_obj.getString("default_categories");
                            if (categories.contains(",")) {
                                DbHelper.deletecattable();
                                String[] separated = categories.split(",");
                                try {
                                    for (int i = 0; i < separated.length; i++) {

                                        DbHelper.insert_cat_id("" + separated[i]);

                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                }

                            } else {
                                DbHelper.insert_cat_id(categories);
                            }
                        }

                    } catch (Exception ex) {
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // add it to the RequestQueue
        queue.add(LOAD_SETTINGS);

    }

    // The queue is made again each time the screen's view is, so it stops with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }
}
