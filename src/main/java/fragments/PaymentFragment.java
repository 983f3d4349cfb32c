/*
 * Shows the paid packages fetched from the server, the user's active package, an ad banner, a help
 * button and an ask-a-question button. onCreateView applies the stored language before it inflates
 * the layout. onActivityCreated then sets up the shared toolbar buttons, the ad area and the click
 * handlers, and calls getPackages. getPackages fills a set of static parallel arrays, one slot per
 * package, and hands most of them to a PackagesAdapter; showDetails and requestTrial read the same
 * arrays by position. The static methods use the activity, fragment manager, request queue and
 * views that onActivityCreated stores in static fields, so they only work after that callback has
 * run, and each later instance overwrites what earlier ones stored.
 */
package fragments;

import adapter.PackagesAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;

public class PaymentFragment extends Fragment {

    View view;
    ImageView back_btn, home_btn, search_btn;
    FrameLayout menu_fl;
    Button menu_notif_count_tv, menu_btn, bottom_help_iv, send_msg_btn;
    /**
     * Assigned in onActivityCreated. Every static method uses it as the context for preferences,
     * toasts and dialogs, so none of them should run before that assignment.
     */
    static Activity activity;
    static PackagesAdapter adapter;
    static TextView toolbar_title, validity_tv, ask_question_bt, bottom_text_tv;
    Bundle bundle;
    /**
     * Parallel with the arrays below: entry i of each one describes the same package, taken from
     * element i of the server's result array. They are all reallocated together, so they share one
     * length and one order.
     */
    static int[] id;
    static String[] name, short_desc_title1, short_desc, short_desc_title2, short_desc2, price, feature1, feature2, feature3;
    /**
     * video_url, trial_period and final_amount are not handed to the adapter; only showDetails and
     * requestTrial read them, by the same index as the adapter's rows.
     */
    static String[] feature4, feature5, payment_duration, duration, video_url, trial_period, requested_trial, final_amount;
    //image loader and ads
    DisplayImageOptions options;
    ImageLoader imageLoader;
    LinearLayout advew_layout;
    private AdView mAdView;
    ImageView custom_adview;
    static ConnectionDetector con;
    static FragmentManager fm;
    static AVLoadingIndicatorView avi;
    static RequestQueue queue;
    static ListView packages_lv;
    /**
     * Describe the user's current package from the last response. They are set to empty strings
     * when the server marks the entry with a status key, and they are copied into every details
     * screen whichever package is opened.
     */
    static String active_package_id ,active_package_name,active_pack_start_date,active_pack_end_date,active_pack_validity;
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set language code
        String langCode = "en";
        // Language ids 2, 3 and 4 each pick their own locale code; any other stored id keeps the
        // default "en".
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            langCode = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            langCode = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            langCode = "gu";
        }
        Locale locale = new Locale(langCode);
        // Both the JVM default and the base context's resources are switched before the layout is
        // inflated, so the views built below resolve their strings in the chosen language.
        // Inflating first would build them with the previous configuration.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(configuration, getActivity().getBaseContext().getResources().getDisplayMetrics());
        view = inflater.inflate(R.layout.fragment_payment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // getPackages, showDetails, requestTrial and showLoginPop read these statics. They always
        // point at the most recently attached fragment's activity and fragment manager.
        activity = getActivity();
        fm=getFragmentManager();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The toolbar belongs to the activity and is shared by all screens, so the previous
        // screen's title is cleared here.
        toolbar_title.setText("");

        // A new Volley queue is created on each call; every request from getPackages and
        // requestTrial is added to it.
        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());
        MainActivity.send_google_track("Payments Page",getActivity());
        //imageloader
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity()).build();
        // The shared loader singleton is initialised with default settings before any displayImage
        // call. The options cache banners in memory and on disk, and decode them as RGB_565, which
        // uses two bytes per pixel instead of four.
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The back button and the key listener read these arguments later: a go_to_page value of
        // "home" sends back presses to HomeFragment instead of the previous screen.
        bundle = getArguments();
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        menu_notif_count_tv = (Button) view.findViewById(R.id.menu_notif_count_tv);

        // The toolbar is shared, so each button's visibility is set explicitly; on this screen
        // only back and home remain visible.
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);

        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh HomeFragment replaces the container and the step is still added to the
                // back stack, so going back from home returns to this screen.
                HomeFragment df = new HomeFragment();
                try {
                    FragmentManager fm = getFragmentManager();

                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.fragment_container, df, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (NullPointerException e) {
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without arguments, or with any go_to_page other than "home", this falls back
                    // to the activity's normal back handling.
                    if (bundle != null) {
                        if (bundle.getString("go_to_page") != null && bundle.getString("go_to_page").equals("home")) {
                            HomeFragment df = new HomeFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, df, "HOME_FRAG");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                } catch (NullPointerException e) {
                }
            }
        });

        // The root view has to be focusable and focused, or the key listener below would never
        // receive the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half of a back press is acted on, so one press navigates once
                // and not twice. Returning true marks it consumed, while every other key returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (bundle != null) {
                        if (bundle.getString("go_to_page") != null && bundle.getString("go_to_page").equals("home")) {
                            HomeFragment df = new HomeFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, df, "HOME_FRAG");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        validity_tv= (TextView) view.findViewById(R.id.validity_tv);
        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        bottom_help_iv= (Button) view.findViewById(R.id.bottom_help_iv);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);
        packages_lv= (ListView) view.findViewById(R.id.packages_lv);
        ask_question_bt = (TextView) view.findViewById(R.id.ask_question_bt);
        bottom_text_tv = (TextView) view.findViewById(R.id.bottom_text_tv);

        //admob ad
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
            mAdView.setVisibility(View.VISIBLE);
        }else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            try {
                // A banner is chosen at random from the stored array. An empty array gives index
                // 0, whose JSONException the catch below takes.
                final JSONArray banner_arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random r = new Random();
                final JSONObject banner_obj = banner_arr.getJSONObject(r.nextInt(Math.max(banner_arr.length(), 1)));
                // A banner carrying a status key counts as no banner, and both ad views keep the
                // visibility the layout gave them.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // A url of "NA" makes the banner do nothing on click. Any other
                                // value reports the banner id, the kind "banner" and the url to
                                // MainActivity.offer_click.
                                if(!banner_obj.getString("custom_banner_url").equals("NA")) {
                                    try {
                                        MainActivity.offer_click(banner_obj.getString("custom_banner_id"), "banner", banner_obj.getString("custom_banner_url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button always plays the "help" video, whatever package state the screen
                // shows.
                MainActivity.play_video("help");
            }
        });

        // The request starts before the ask button's listener is attached. The button's visibility
        // is only decided later, inside the response.
        getPackages();

        ask_question_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users stop any playing audio and open FeedbackFragment with click_from
                // set to ask_question. Others get a sign-in prompt built the same way as in
                // showLoginPop, but using this instance's activity and fragment manager.
                if (prefs.getInstance(getActivity()).is_logged_in()) {
                    MainActivity.stop_audio();
                    FeedbackFragment fragment = new FeedbackFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("click_from", "ask_question");
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "FEEDBACK_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.alert_popup);
                    dialog.setTitle("Title...");
                    // The dialog spans the full width and has a transparent window background, so
                    // only the popup layout's own shape shows.
                    dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
                    title_tv.setText(getResources().getString(R.string.sign_in_alert));
                    TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
                    cancel_btn.setVisibility(View.VISIBLE);
                    TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
                    ok_btn.setText(R.string.sign_in_alert_btn);
                    ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SigninFragment df = new SigninFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment_container, df, "SIGN_IN_FRAG");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    });
                    dialog.show();
                    //cancel button code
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

    /**
     * Fetches the package list and the active package for the stored language, adding user_id only
     * when the user is logged in. The response replaces the static arrays and rebuilds the list
     * adapter. requestTrial calls it again after each accepted trial request.
     */
    public static void getPackages(){
        Random rn = new Random();
        // nextInt(17) yields 0 to 16, so randnum falls between 28 and 44 inclusive; a draw of 5,
        // for example, gives 33. It varies the request URL from one call to the next.
        int randomNum = rn.nextInt((44 - 28) + 1) + 28;
        String URL;
        if (prefs.getInstance(activity).is_logged_in()) {
            URL= Constants.PACKAGES_URL + "lang_id=" + prefs.getInstance(activity).get_user_lang_id() + "&user_id=" + prefs.getInstance(activity).get_user_id() + "&randnum=" + randomNum;
        }else{
            URL= Constants.PACKAGES_URL + "lang_id=" + prefs.getInstance(activity).get_user_lang_id() +"&randnum=" + randomNum;
        }
        Log.d("log","SERVER URL::"+URL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d("log","trail requested:"+response);
                    // The spinner is hidden on any non-null response before parsing starts, so it
                    // also disappears when parsing throws.
                    avi.setVisibility(View.GONE);
                    try {
                        JSONArray result_arr = response.getJSONArray("result");
                        //active package array
                        JSONArray active_package_arr = response.getJSONArray("active_package");
                        // Only the first element of active_package is read. If that array or
                        // element is missing, the throw skips all remaining parsing, including the
                        // package list.
                        JSONObject active_pack_obj = active_package_arr.getJSONObject(0);
                        if (!active_pack_obj.has("status")) {
                            active_package_id = active_pack_obj.getString("id");
                            active_package_name = active_pack_obj.getString("package_name");
                            active_pack_start_date = active_pack_obj.getString("start_date");
                            active_pack_end_date = active_pack_obj.getString("end_date");
                            active_pack_validity = active_pack_obj.getString("validity");
                            // A validity of "active" hides the ask button and shows, for example,
                            // "You have an active Gold plan till" followed by the end date. Any
                            // other value shows the button and leaves validity_tv as it was.
                            if(active_pack_validity.equals("active")){
                                ask_question_bt.setVisibility(View.GONE);
                                validity_tv.setVisibility(View.VISIBLE);
                                validity_tv.setText("You have an active "+active_package_name+" plan till "+active_pack_end_date);
                            }else{
                                ask_question_bt.setVisibility(View.VISIBLE);
                            }
                            Log.d("log","active package:"+active_package_id+","+active_package_name);
                        } else {
                            ask_question_bt.setVisibility(View.VISIBLE);
                            active_package_id = "";
                            active_package_name = "";
                            active_pack_start_date= "";
                            active_pack_end_date= "";
                            active_pack_validity= "";
                        }
                        // The first result element decides the case: an error key means there are
                        // no packages to show, and otherwise every element is read as a package.
                        JSONObject obj = result_arr.getJSONObject(0);
                        if (obj.has("error")) {
                            id = new int[0];
                            String error = obj.getString("error");
                            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                        } else {
                            // Every array is reallocated to the new length before the loop, so a
                            // shorter list keeps no stale entries beyond its end.
                            id = new int[result_arr.length()];
                            name = new String[result_arr.length()];
                            short_desc_title1 = new String[result_arr.length()];
                            short_desc = new String[result_arr.length()];
                            short_desc_title2 = new String[result_arr.length()];
                            short_desc2 = new String[result_arr.length()];
                            price = new String[result_arr.length()];
                            feature1 = new String[result_arr.length()];
                            feature2 = new String[result_arr.length()];
                            feature3 = new String[result_arr.length()];
                            feature4 = new String[result_arr.length()];
                            feature5 = new String[result_arr.length()];
                            payment_duration = new String[result_arr.length()];
                            video_url = new String[result_arr.length()];
                            trial_period = new String[result_arr.length()];
                            duration = new String[result_arr.length()];
                            requested_trial = new String[result_arr.length()];
                            final_amount = new String[result_arr.length()];

                            for (int i = 0; i < result_arr.length(); i++) {
                                JSONObject obj1 = result_arr.getJSONObject(i);
                                // getInt and getString throw on any missing key, which ends the
                                // loop at that element; the slots after it stay 0 or null.
                                id[i] = obj1.getInt("id");
                                name[i] = obj1.getString("name");
                                short_desc_title1[i] = obj1.getString("short_desc_title1");
                                short_desc[i] = obj1.getString("short_desc");
                                short_desc_title2[i] = obj1.getString("short_desc_title2");
                                short_desc2[i] = obj1.getString("short_desc2");
                                price[i] = obj1.getString("price");
                                feature1[i] = obj1.getString("feature1");
                                feature2[i] = obj1.getString("feature2");
                                feature3[i] = obj1.getString("feature3");
                                feature4[i] = obj1.getString("feature4");
                                feature5[i] = obj1.getString("feature5");
                                payment_duration[i] = obj1.getString("payment_duration");
                                video_url[i] = obj1.getString("video_url");
                                trial_period[i] = obj1.getString("trial_period");
                                duration[i] = obj1.getString("duration");
                                // The server key is trial_requested, while this class and the
                                // bundles call the value requested_trial.
                                requested_trial[i] = obj1.getString("trial_requested");
                                final_amount[i] = obj1.getString("final_amount");
                            }
                        }
                    } catch (Exception e) {
                    }
                    // This check runs even when parsing failed part-way, so the list is only
                    // replaced when `id` holds at least one entry. An error row sets `id` to an
                    // empty array, which keeps the current adapter and leaves `bottom_text_tv`
                    // visible; a first response that failed before that leaves it null.
                    if (id != null && id.length > 0) {
                        // A new adapter is built from the arrays as they stand on every update. If
                        // parsing threw before the arrays were reallocated, the previous arrays
                        // are wrapped again.
                        adapter = new PackagesAdapter(activity, id, name, short_desc_title1, short_desc, short_desc_title2, short_desc2, price, feature1, feature2, feature3, feature4, feature5, payment_duration,duration,requested_trial);
                        packages_lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        bottom_text_tv.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the whole request fails, the spinner is hidden and a short generic toast
                // appears; the arrays and the list keep their previous contents.
                avi.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Copies entry i of every array, the active package fields and final_amount into the arguments
     * of a new PackageDetailsFragment, then swaps it in with a back-stack entry. i must be a valid
     * position in the arrays from the latest getPackages.
     */
    public static void  showDetails(int i){
       PackageDetailsFragment fragment = new PackageDetailsFragment();
        Bundle bundle = new Bundle();
        // The numeric id is passed as a string, like every other value in this bundle.
        bundle.putString("id", String.valueOf(id[i]));
        bundle.putString("name", name[i]);
        bundle.putString("short_desc_title1", short_desc_title1[i]);
        bundle.putString("short_desc", short_desc[i]);
        bundle.putString("short_desc_title2",short_desc_title2[i]);
        bundle.putString("short_desc2",short_desc2[i]);
        bundle.putString("price", price[i]);
        bundle.putString("payment_duration", payment_duration[i]);
        bundle.putString("feature1", feature1[i]);
        bundle.putString("feature2", feature2[i]);
        bundle.putString("feature3", feature3[i]);
        bundle.putString("feature4", feature4[i]);
        bundle.putString("feature5", feature5[i]);
        bundle.putString("video_url", video_url[i]);
        bundle.putString("trial_period", trial_period[i]);
        bundle.putString("duration", duration[i]);
        bundle.putString("requested_trial",requested_trial[i]);
        bundle.putString("active_pack_id", active_package_id);
        bundle.putString("active_pack_name", active_package_name);
        bundle.putString("active_pack_start_date", active_pack_start_date);
        bundle.putString("active_pack_end_date", active_pack_end_date);
        bundle.putString("active_pack_validity", active_pack_validity);
        bundle.putString("final_amount", final_amount[i]);
        fragment.setArguments(bundle);
        // Stores the user's active package in preferences before navigating; this is not the
        // package at position i.
        prefs.getInstance(activity).setCurrentPackage(active_package_name,active_package_id);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "PACKAGE_DETAILS_FRAG");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void requestTrial(final int i) {
        // The package id and trial period both come from position i, so i must be valid for the
        // current arrays. The user id is read from preferences whether or not anyone is logged in.
        String URL=Constants.REQUEST_TRIAL_URL+"user_id="+prefs.getInstance(activity).get_user_id()+"&package_id="+id[i]+"&period="+trial_period[i];
        Log.d("log", "SERVER URL:" + URL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray result_arr = response.getJSONArray("result");
                        JSONObject result_obj = result_arr.getJSONObject(0);
                        // An error key shows the server's error text. Otherwise the server's
                        // message is shown and the list is fetched again, so the rows reflect the
                        // new trial state.
                        if (result_obj.has("error") ) {
                            Toast.makeText(activity, result_obj.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, result_obj.getString("message"), Toast.LENGTH_LONG).show();
                            getPackages();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds the same sign-in prompt as the ask button, but from the static activity and fragment
     * manager, so it can be shown without a fragment instance. OK dismisses the dialog and opens
     * SigninFragment with a back-stack entry, and cancel only closes it.
     */
    public static void showLoginPop(){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.alert_popup);
        dialog.setTitle("Title...");
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
        title_tv.setText(activity.getResources().getString(R.string.sign_in_alert));
        TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setVisibility(View.VISIBLE);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
        ok_btn.setText(R.string.sign_in_alert_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SigninFragment df = new SigninFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, df, "SIGN_IN_FRAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        dialog.show();
        //cancel button code
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
