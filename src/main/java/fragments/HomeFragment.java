/*
 * Drives the app's home screen. onCreateView applies the user's stored language to resources
 * before inflating the layout. onActivityCreated then wires the toolbar, ad area, search box, help
 * and audio controls, and sends Volley requests for static pages and the home category grid.
 * Category data arrives later in home_category, which fills parallel arrays that the grid's click
 * listener reads to pick the next fragment. The static queue, activity, imageLoader and options
 * are set in onActivityCreated and must exist before save_guest, home_category or display_image
 * run; setup ends by registering the push token for a signed-in user or as a guest.
 */
package fragments;

import adapter.CategoriesAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import constants.Constants;
import constants.prefs;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

public class HomeFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated finds every layout widget through it,
     * so it must already be set when that callback runs.
     */
    View view;

    LinearLayout advew_layout;
    private AdView mAdView;
    ImageView custom_adview;

    /**
     * menu_btn and send_msg_btn are found in the activity's toolbar, while community_and_mor_btn
     * and offers_btn come from this fragment's own layout.
     */
    Button menu_btn, send_msg_btn, community_and_mor_btn,offers_btn;
    FrameLayout menu_fl;
    /**
     * Static, so all instances and the static helpers share the loader and display options last
     * set by onActivityCreated; display_image and the custom banner both depend on them.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    ImageView search_btn_iv, home_btn, back_btn, search_btn, home_audio_btn_iv, home_audio_close_iv;
    Button bottom_help_iv;

    EditText search_et;

    /**
     * Static Volley queue shared with the static save_guest; it is null until onActivityCreated
     * has run, so save_guest can only be called after that.
     */
    static RequestQueue queue;
    ConnectionDetector con;
    /**
     * Static copy of the hosting activity, set in onActivityCreated and read by save_guest, the
     * category grid and several preference lookups inside callbacks.
     */
    static Activity activity;
    Toolbar toolbar;
    TextView toolbar_title, blink_text;

    ProgressWheel progress_wheel;
    LinearLayout help_overlay_tv, pw_ll;

    /**
     * cat_id, cat_name, cat_image, cat_desc and sub_exists are parallel arrays filled by
     * home_category: index i holds the i-th entry of the "categories" response and matches grid
     * position i in the click listener.
     */
    int[] page_id, cat_id;
    String[] page_name, page_content, cat_name, cat_image, cat_desc, sub_exists;
    GridView category_gv;
    CategoriesAdapter categories_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Example: a stored language id of "3" selects "mi"; any id other than "2", "3" or "4"
        // falls back to "en".
        String lang_code = "en";
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            lang_code = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            lang_code = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            lang_code = "gu";
        }
        // The default locale and the base context's resource configuration are changed before
        // inflation, so the layout inflated below picks up strings for the chosen language.
        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_home, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());
        activity = getActivity();
        MainActivity.send_google_track("Home", getActivity());

        MainActivity.load_settings();
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration imgconfig = new ImageLoaderConfiguration.Builder(getActivity()).build();
        // Volley and the image loader are recreated on every
        // activity creation, and the static fields hold the latest ones.
        ImageLoader.getInstance().init(imgconfig);
        // Images are cached both in memory and on disk, EXIF orientation is honoured, and RGB_565
        // bitmaps use two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);
        // The stored admob status selects one of three modes: "Yes" loads an AdMob banner using
        // the stored id, "Custom" shows one of the stored custom banners, and any other value
        // hides the AdMob view.
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            JSONArray cast;
            try {
                cast = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random r = new Random();
                // One banner is picked at random from the stored list each time the fragment is
                // created. An empty list picks index 0, whose getJSONObject throws, and the catch
                // below leaves the ad area as it was.
                final JSONObject banner_obj = cast.getJSONObject(r.nextInt(Math.max(cast.length(), 1)));
                // An entry that carries a "status" key counts as no banner, and both ad views are
                // left as they were.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);

                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // A tap does nothing when the banner's url is "NA"; otherwise
                                // MainActivity.offer_click receives the banner id, the type
                                // "banner" and the url.
                                if (!banner_obj.getString("custom_banner_url").equals("NA")) {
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


        // The toolbar belongs to the activity rather than this layout, so its widgets are looked
        // up there; the title is cleared and hidden, and the home, search and back icons are
        // hidden while the menu is shown.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.GONE);
        toolbar_title.setText("");

        Log.d("log", "Home page called");
        MainActivity.getNotifications();

        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);

        home_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.VISIBLE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.GONE);

        // At this point only a signed-in user on package "1" or "2" is shown the message button; a
        // signed-in user on another package keeps the button's existing visibility.
        if (prefs.getInstance(activity).is_logged_in()) {
            if (prefs.getInstance(activity).get_current_package_id().equals("1") || prefs.getInstance(activity).get_current_package_id().equals("2")) {
                send_msg_btn.setVisibility(View.VISIBLE);
            }
        } else {
            send_msg_btn.setVisibility(View.GONE);
        }

        MainActivity.set_menu();


        pw_ll = (LinearLayout) view.findViewById(R.id.pw_ll);
        // setTranslationZ lifts the progress layout above the other views; the NoSuchMethodError
        // catch lets platforms without that method continue without the lift.
        try {
            pw_ll.setTranslationZ(100);
        } catch (NoSuchMethodError noSuchMethodError) {
        }
        progress_wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        progress_wheel.bringToFront();

        home_audio_btn_iv = (ImageView) view.findViewById(R.id.home_audio_btn_iv);
        bottom_help_iv = (Button) view.findViewById(R.id.bottom_help_iv);
        home_audio_close_iv = (ImageView) view.findViewById(R.id.home_audio_close_iv);
        help_overlay_tv = (LinearLayout) view.findViewById(R.id.help_overlay_tv);
        blink_text = (TextView) view.findViewById(R.id.blink_text);

        category_gv = (GridView) view.findViewById(R.id.category_gv);
        help_overlay_tv.bringToFront();

        search_btn_iv = (ImageView) view.findViewById(R.id.search_btn_iv);
        search_et = (EditText) view.findViewById(R.id.search_et);
        community_and_mor_btn = (Button) view.findViewById(R.id.community_and_mor_btn);
        offers_btn = (Button) view.findViewById(R.id.offers_btn);


        // Help overlay is shown only for the first few visits

        if (prefs.getInstance(getActivity()).get_help_tooltip_count("home") < 5) {
            help_overlay_tv.setVisibility(View.VISIBLE);
            // The showing is recorded through help_tooltip_count under the same "home" key that
            // the check above reads.
            prefs.getInstance(getActivity()).help_tooltip_count(1, "home");
            utils_2.blink(blink_text, getActivity());
        }

        // Tapping the help overlay hides it

        help_overlay_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help_overlay_tv.setVisibility(View.GONE);
            }
        });


        // The search button and the keyboard's search action run the same steps: hide the
        // keyboard, reject empty text with a toast, otherwise open HomeSearchFragment with the
        // typed text and an empty category id and name.
        search_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils_2.hideSoftKeyboard(getActivity());

                if (search_et.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_search_text), Toast.LENGTH_LONG).show();
                } else {
                    HomeSearchFragment fragment = new HomeSearchFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putString("search_text", search_et.getText().toString());
                    bundle.putString("cat_id", "");
                    bundle.putString("cat_name", "");
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "SEARCH_LIST_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed by returning true; any other editor action
                // returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    utils_2.hideSoftKeyboard(getActivity());

                    if (search_et.getText().toString().length() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.enter_search_text), Toast.LENGTH_LONG).show();
                    } else {
                        HomeSearchFragment fragment = new HomeSearchFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putString("search_text", search_et.getText().toString());
                        bundle.putString("cat_id", "");
                        bundle.putString("cat_name", "");
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment, "SEARCH_LIST_FRAG");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    return true;
                }
                return false;
            }
        });

        community_and_mor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.stop_audio();
                CategoiesFragment fragment = new CategoiesFragment();

                Bundle bundle = new Bundle();
                // cat_id here carries a comma-separated list of three ids rather than a single id,
                // and page_name "more" is passed with it to CategoiesFragment.
                bundle.putString("cat_id", "59,60,1");
                bundle.putString("cat_name", getActivity().getResources().getString(R.string.community_and_more));
                bundle.putString("page_name", "more");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "CAT_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();


            }
        });
        home_audio_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when a home audio value is stored; both the play and close
                // icons are hidden while MainActivity.download_audio("home") takes over.
                if (prefs.getInstance(getActivity()).get_audio_home(activity).length() > 0) {
                    home_audio_close_iv.setVisibility(View.GONE);
                    home_audio_btn_iv.setVisibility(View.GONE);
                    MainActivity.download_audio("home");
                }
            }
        });

        home_audio_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the audio swaps the icons back, so only the play icon shows afterwards.
                MainActivity.stop_audio();
                home_audio_close_iv.setVisibility(View.GONE);
                home_audio_btn_iv.setVisibility(View.VISIBLE);
            }
        });

        bottom_help_iv.setText(getResources().getString(R.string.help));
        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The help video plays only when a non-empty help video value is stored.
                if (prefs.getInstance(getActivity()).get_help_video().length() > 0) {
                    MainActivity.play_video("help");
                }
            }
        });



        offers_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.stop_audio();
                OffersFragment fragment = new OffersFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "OFFERS_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // The spinner stays up until the static pages request answers; either a non-null response
        // or an error hides it.
        progress_wheel.setVisibility(View.VISIBLE);
        Log.d("log", "SERVER URL:" + Constants.STATIC_PAGES_URL + "?lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
        // Static pages are fetched for the current language and cached into preferences by id.
        // Parse errors are silently ignored; a failed request hides the spinner and says so.
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.STATIC_PAGES_URL + "?lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userobject) {
                        if (userobject != null) {
                            progress_wheel.setVisibility(View.GONE);
                            try {
                                JSONArray result_array = userobject.getJSONArray("result");
                                // When the first result object holds a "status" key, the response
                                // is treated as having no pages and nothing is cached.
                                if (!result_array.getJSONObject(0).has("status")) {
                                    JSONArray chapter_array = userobject.getJSONArray("result");
                                    page_id = new int[chapter_array.length()];
                                    page_name = new String[chapter_array.length()];
                                    page_content = new String[chapter_array.length()];

                                    // Each page's id, page_name and page_content are written to
                                    // preferences through set_static_page, keyed by the page id.
                                    for (int i = 0; i <= chapter_array.length(); i++) {
                                        JSONObject chapter_obj = chapter_array.getJSONObject(i);
                                        prefs.getInstance(getActivity()).set_static_page(chapter_obj.getInt("id"), chapter_obj.getString("page_name"), chapter_obj.getString("page_content"));
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_wheel.setVisibility(View.GONE);
                // getActivity() is checked because the error can arrive after the fragment has
                // been detached, and then it returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(getRequest);

        // Every branch here sets the button visible, so after this block it shows whatever the
        // login state or package; the click listener below decides what a tap does.
        if (prefs.getInstance(activity).is_logged_in()) {
            if (prefs.getInstance(activity).get_current_package_id().equals("1") || prefs.getInstance(activity).get_current_package_id().equals("2")) {
                send_msg_btn.setVisibility(View.VISIBLE);
            } else if (prefs.getInstance(activity).get_current_package_id().equals("3")) {
                send_msg_btn.setVisibility(View.VISIBLE);
            } else {
                send_msg_btn.setVisibility(View.VISIBLE);
            }
        } else {
            send_msg_btn.setVisibility(View.VISIBLE);
        }

        // The category request goes on the same queue as the static pages request, and the grid is
        // filled whenever its answer arrives.
        home_category();


        // A tap leads to one of three places: the feedback screen for a signed-in user with an
        // active package, a payment prompt for a signed-in user without one, or a sign-in prompt
        // for a signed-out user.
        send_msg_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prefs.getInstance(getActivity()).is_logged_in()) {
                    MainActivity.stop_audio();
                    // A package id counts as active when it is non-empty and not "NA"; only then
                    // does the tap open FeedbackFragment with click_from set to "help".
                    if (prefs.getInstance(activity).get_current_package_id().length() > 0 && !prefs.getInstance(activity).get_current_package_id().equals("NA")) {
                        FeedbackFragment fragment = new FeedbackFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("click_from", "help");
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment, "FEEDBACK_FRAG");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        // Without an active package, the alert_popup layout asks the user to use
                        // the help service; OK opens PaymentFragment with go_to_page set to
                        // "home", and Cancel just closes the dialog.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.alert_popup);
                        dialog.setTitle("Title...");
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView text_title = (TextView) dialog.findViewById(R.id.title_tv);
                        text_title.setText(getResources().getString(R.string.use_the_help_service));
                        TextView text_cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
                        text_cancel.setVisibility(View.VISIBLE);
                        TextView text_ok = (TextView) dialog.findViewById(R.id.ok_btn);
                        text_ok.setText(R.string.ok);

                        text_ok.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();

                                PaymentFragment fragment = new PaymentFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("go_to_page", "home");
                                fragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_container, fragment, "PAYMENT_FRAG");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        });

                        dialog.show();

                        // The Cancel listener is attached after show(); clicks are handled on the
                        // main thread only after this handler returns, so the listener is always
                        // in place first.
                        text_cancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                } else {
                    // Signed-out users get the same popup layout with the service-available text;
                    // its OK button opens SigninFragment.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.alert_popup);
                    dialog.setTitle("Title...");
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView text_title = (TextView) dialog.findViewById(R.id.title_tv);
                    text_title.setText(getResources().getString(R.string.service_available_text));
                    TextView text_cancel = (TextView) dialog.findViewById(R.id.cancel_btn);
                    text_cancel.setVisibility(View.VISIBLE);
                    TextView text_ok = (TextView) dialog.findViewById(R.id.ok_btn);
                    text_ok.setText(R.string.service_available_text_sign_in);

                    text_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            SigninFragment fragment = new SigninFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "SIGN_IN_FRAG");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });

                    dialog.show();

                    text_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        });


        // search_btn is the toolbar icon hidden above; whenever it is visible, it opens
        // SearchFragment rather than the in-layout search.
        search_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment fragment = new SearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment, "SEARCH_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        // The root view is made focusable in touch mode and given focus so that its key listener
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is handled and consumed; its ACTION_UP and all
                // other keys return false. With the drawer open, back only closes it; otherwise an
                // exit confirmation appears.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    FragmentManager fragmentmanager = getFragmentManager();
                    final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.click_exit);
                        // The dialog is not cancelable, so the user must pick one of its two
                        // buttons to close it.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.see_all_learning_alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the exit sends the task to the back, then ends the
                                // whole process rather than only finishing the activity.
                                getActivity().moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        // The button colours are set after show() because an AlertDialog's buttons
                        // are only available once it has been shown.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    }
                    return true;
                }
                return false;
            }
        });

        // This call shows the update alert on every activity creation; onStart's call is
        // separately guarded by Constants.update_alert_called.
        MainActivity.show_update_alert();
        // When signed in, the user id is copied into Constants.user_id before save_token, which
        // builds its URL from it; if Firebase has no token yet,
        // GetFireBaseTokenHome().onTokenRefresh() is called instead. Signed-out devices are
        // registered through save_guest.
        if (prefs.getInstance(getActivity()).is_logged_in()) {
            Constants.user_id = prefs.getInstance(getActivity()).get_user_id();
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                save_token(FirebaseInstanceId.getInstance().getToken());
            } else {
                new GetFireBaseTokenHome().onTokenRefresh();
            }
        } else {
            save_guest();
        }

    }

    /**
     * Registers the push token with AppsFlyer's uninstall tracking and then with the app server.
     * It reads Constants.user_id and Constants.activity, so both must be set first. The URL
     * carries the user id, token, device id, language id and device=android, and the logged copy
     * has its token segment removed. Neither the response nor an error changes any state.
     */
    public void save_token(String firebaseToken) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(getActivity(), firebaseToken);
        // A new request queue is created for this call instead of using the static queue.
        RequestQueue requestQueue = Volley.newRequestQueue(Constants.activity);
        String URL = Constants.SAVE_TOKEN_URL + "user_id=" + Constants.user_id + "&token=" + firebaseToken + "&device_id=" + utils_2.get_udid(Constants.activity) + "&lang_id=" + prefs.getInstance(Constants.activity).get_user_lang_id() + "&device=android";

        Log.d("log", "SERVER URL:1:" + URL.replace("&token=" + firebaseToken, ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userobject) {
                        if (userobject != null) {

                            try {
                                JSONArray result_array = userobject.getJSONArray("result");
                                JSONObject status_obj = result_array.getJSONObject(0);

                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Static, so it relies on the static activity and queue set by onActivityCreated. A null
     * Constants.choose_lang_token is first filled from Firebase, and the guest URL uses the
     * temporary language id rather than the user's. A successful response sets the token to an
     * empty string, which the null check will not refill; an error leaves the token as it was.
     */
    public static void save_guest() {
        if (Constants.choose_lang_token == null) {
            Constants.choose_lang_token = FirebaseInstanceId.getInstance().getToken();
        }
        String URL = Constants.SAVE_GUEST_URL + "&token=" + Constants.choose_lang_token + "&device_id=" + utils_2.get_udid(activity) + "&lang_id=" + prefs.getInstance(activity).get_temp_user_lang_id() + "&device=android";
        Log.d("log", "SERVER URL:" + URL.replace("&token=" + Constants.choose_lang_token, ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userobject) {
                        Constants.choose_lang_token = "";
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Constants.update_alert_called guards only this call: the first onStart while the flag is
        // clear shows the update alert and sets the flag, and later starts skip the alert.
        if (!Constants.update_alert_called) {
            Constants.update_alert_called = true;
            MainActivity.show_update_alert();
        }
    }


    /**
     * Fetches the home categories for the user's language. On success it fills the parallel
     * category arrays, binds them to CategoriesAdapter, sizes the grid to show every row and
     * installs the routing click listener. It needs queue, activity and category_gv from
     * onActivityCreated; request errors are ignored and leave the grid as it was.
     */
    public void home_category() {
        Log.d("log", "SERVER URL:" + Constants.HOME_CATEGORY + "lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.HOME_CATEGORY + "lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userobject) {
                        if (userobject != null) {
                            try {
                                JSONArray cat_array = userobject.getJSONArray("categories");

                                // The arrays are reallocated to the response length, so each load
                                // replaces the previous categories rather than adding to them.
                                cat_id = new int[cat_array.length()];
                                cat_name = new String[cat_array.length()];
                                cat_image = new String[cat_array.length()];
                                cat_desc = new String[cat_array.length()];
                                sub_exists = new String[cat_array.length()];

                                for (int i = 0; i <= cat_array.length(); i++) {
                                    JSONObject cat_obj = cat_array.getJSONObject(i);

                                    cat_id[i] = cat_obj.getInt("id");
                                    cat_name[i] = cat_obj.getString("name");
                                    cat_image[i] = cat_obj.getString("image");
                                    cat_desc[i] = cat_obj.getString("description");
                                    sub_exists[i] = cat_obj.getString("sub_exists");
                                }
                            } catch (Exception e) {
                            }

                            if (cat_id.length > 0) {
                                // The adapter receives the ids, names, descriptions and images;
                                // sub_exists is kept only for the click routing below.
                                categories_adapter = new CategoriesAdapter(activity, cat_id, cat_name, cat_desc, cat_image);
                                category_gv.setAdapter(categories_adapter);
                                categories_adapter.notifyDataSetChanged();
                                utils_2.setDynamicHeight(category_gv);
                                // Size the grid so every row is visible without inner scrolling
                                double nofItems = category_gv.getCount();
                                double nofColumns = category_gv.getNumColumns();
                                // Example: 7 categories in 2 columns give ceil(3.5) = 4 rows, so
                                // the grid height is 4 times the pixel value of 170dp.
                                double nofRows = Math.ceil(nofItems / nofColumns);
                                // Each grid cell is assumed to be 170dp tall. If the item layout
                                // used by CategoriesAdapter changes height, this value must
                                // change with it, or rows will be clipped or padded.
                                int gridItemHeight = HomeSearchFragment.convertDpToPixels(170, activity);
                                int height = (int) Math.round(nofRows) * gridItemHeight;
                                ViewGroup.LayoutParams p = category_gv.getLayoutParams();
                                p.height = height;
                                category_gv.setLayoutParams(p);

                                Log.d("log", "isvideo called:" + prefs.getInstance(activity).isHelpCalled());
                                // The help video plays automatically only while the help flag is
                                // unset; setHelpCalled then keeps later category loads from
                                // playing it again.
                                if (!prefs.getInstance(activity).isHelpCalled()) {
                                    Log.d("log", "isvideo called:" + prefs.getInstance(activity).isHelpCalled());
                                    MainActivity.play_video("help");
                                    prefs.getInstance(activity).setHelpCalled();
                                }

                                category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Both connectivity checks must pass; otherwise a
                                        // no_internet toast appears and no screen opens.
                                        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
                                            // The tapped category id is stored in
                                            // Constants.home_clicked_cat before the target screen
                                            // is chosen.
                                            Constants.home_clicked_cat = cat_id[position];
                                            try {
                                                // Routing rules: when sub_exists is exactly "yes",
                                                // id 64 opens GalleryListFragment and any other id
                                                // opens CategoiesFragment. Otherwise ids 1 and 63
                                                // open CommunityArticleListFragment, 64 opens
                                                // CatCommunityPicFragment, and every other id opens
                                                // CategoryDetailsFragment with its description.
                                                // Example: id 63 with sub_exists "no" opens the
                                                // community article list.
                                                if (sub_exists[position].equals("yes")) {
                                                    if (cat_id[position] == 64) {
                                                        MainActivity.stop_audio();
                                                        GalleryListFragment fragment = new GalleryListFragment();
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cat_id", "" + cat_id[position]);
                                                        bundle.putString("cat_name", cat_name[position]);
                                                        bundle.putString("from_sub", "yes");
                                                        bundle.putString("main_cat_name", cat_name[position]);
                                                        bundle.putString("main_cat_id", cat_name[position]);
                                                        fragment.setArguments(bundle);
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "GALLERY_LIST_FRAG");
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commit();
                                                    } else {
                                                        MainActivity.stop_audio();
                                                        CategoiesFragment fragment = new CategoiesFragment();
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cat_id", "" + cat_id[position]);
                                                        bundle.putString("cat_name", cat_name[position]);
                                                        bundle.putString("from_sub", "yes");
                                                        bundle.putString("main_cat_name", "");
                                                        bundle.putString("main_cat_id", "" + cat_id[position]);
                                                        fragment.setArguments(bundle);
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "SUB_CATEGORIES_FRAG");
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commit();
                                                    }
                                                } else {
                                                    if (cat_id[position] == 1 || cat_id[position] == 63) {
                                                        MainActivity.stop_audio();
                                                        CommunityArticleListFragment fragment = new CommunityArticleListFragment();
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cat_id", "" + cat_id[position]);
                                                        bundle.putString("cat_name", cat_name[position]);
                                                        bundle.putString("from_sub", "yes");
                                                        bundle.putString("main_cat_name", cat_name[position]);
                                                        bundle.putString("main_cat_id", "" + cat_id[position]);
                                                        fragment.setArguments(bundle);
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "COMMUNITY_ARTICLE_LIST_FRAG");
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commit();
                                                    } else if (cat_id[position] == 64) {
                                                        MainActivity.stop_audio();
                                                        CatCommunityPicFragment fragment = new CatCommunityPicFragment();
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cat_id", "" + cat_id[position]);
                                                        bundle.putString("cat_name", cat_name[position]);
                                                        bundle.putString("from_sub", "yes");
                                                        bundle.putString("main_cat_name", cat_name[position]);
                                                        bundle.putString("main_cat_id", "" + cat_id[position]);
                                                        fragment.setArguments(bundle);
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "CAT_COMMUNITY_PIC_FRAG");
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commit();
                                                    } else {
                                                        MainActivity.stop_audio();
                                                        CategoryDetailsFragment fragment = new CategoryDetailsFragment();
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cat_id", "" + cat_id[position]);
                                                        bundle.putString("cat_name", cat_name[position]);
                                                        bundle.putString("main_cat_name", "");
                                                        bundle.putString("description", cat_desc[position]);
                                                        fragment.setArguments(bundle);
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "CAT_DETAILS_FRAG");
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commit();
                                                    }
                                                }
                                            } catch (NoClassDefFoundError e) {
                                            }
                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(getRequest);
    }

    /**
     * Loads img_url into img_view using the shared options. Every listener callback is empty, so
     * start, failure, completion, cancellation and progress need no extra handling. imageLoader
     * must already have been initialised by onActivityCreated.
     */
    public void display_image(String img_url, ImageView img_view) {
        imageLoader.displayImage(img_url, img_view, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }

}
