/*
 * Shows a grid of categories fetched from a server for the category id passed in the fragment's
 * arguments, and sends taps on grid items to a deeper category level, a gallery, a community list
 * or a details screen. onCreateView applies the user's language to the resources and then inflates
 * the layout. onActivityCreated then sets up the activity's toolbar, the ad banner, the help
 * overlay, the audio buttons and the search box, and sends one Volley JSON request. Its response
 * listener fills the parallel arrays id, name, description, sub_exists and image, indexed by grid
 * position, which both the adapter and the item click listener read. Every forward navigation
 * replaces the fragment in R.id.fragment_container and adds the transaction to the back stack.
 */
package fragments;

import adapter.CategoriesAdapter;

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
import android.view.WindowManager;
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
import utils.utils_2;

/**
 * Instance fields carry the views and parsed data from onActivityCreated into the listeners and
 * the asynchronous Volley callbacks, which run after that method returns.
 */
public class CategoiesFragment extends Fragment{

    /**
     * Root of the inflated layout, assigned in onCreateView; onActivityCreated looks up its child
     * views here, so it depends on onCreateView having run first, which the fragment lifecycle
     * ensures.
     */
    View view;
    /**
     * Parallel arrays filled from the server response: slot i of each array and of id describes
     * the same category, shown at grid position i. name stays null until a response is parsed, and
     * becomes an empty array when the server answers with a message.
     */
    String[] name, sub_exists, image,description;
    /**
     * Numeric category ids. Inside onItemClick the long parameter named id hides this field, so
     * that code reaches it as CategoiesFragment.this.id.
     */
    int[] id;
    GridView category_gv;
    /**
     * Static, so all instances of this fragment share the queue and detector; each call to
     * onActivityCreated replaces them with ones built on the current activity.
     */
    static RequestQueue queue;
    static ConnectionDetector con ;
    CategoriesAdapter categories_adapter;
    private AdView mAdView;
    /**
     * Static reference to the hosting activity. It is set in onActivityCreated and used by the
     * click listeners for toasts, connectivity checks and the audio lookup.
     */
    static Activity activity;
    AVLoadingIndicatorView avi;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    LinearLayout advew_layout;
    ImageView custom_adview;

    Toolbar toolbar;
    TextView toolbar_title,menu_notif_count_tv,subcat_name_tv;
    ImageView home_btn, search_btn,back_btn,cat_audio_iv, cat_audio_close_iv;
    Button menu_btn,share_btn,send_msg_btn,bottom_help_iv;
    FrameLayout menu_fl;
    EditText search_et;
    ImageView search_btn_iv;
    LinearLayout help_overlay_tv;
    TextView blink_text;

    /**
     * Key passed to get_cat_audio when the audio icon is tapped. It is derived from page_name,
     * cat_id and from_sub in the arguments block.
     */
    String audio_name;

    /**
     * Id of the category whose children are listed; it is sent as the cat_id query parameter of
     * the request.
     */
    String cat_id;
    String cat_name;
    TextView cat_name_tv;
    /**
     * Equals cat_id for a top-level screen; when from_sub is "yes" it holds the parent's id
     * instead. For example, tapping child 63 on the screen for category "1" opens a new instance
     * with cat_id "63" and main_cat_id "1".
     */
    String main_cat_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored language id picks a locale code: "2", "3" and "4" each map to their own code,
        // and any other value, "1" included, falls back to "en".
        String lang_code = "en";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang_code = "hi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang_code = "mi";
        } else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang_code = "gu";
        }else {
            lang_code = "en";
        }
        // Sets the default locale and updates the base context's resources before inflating, so
        // the layout text and later getString calls in this fragment resolve to the chosen
        // language.
        Locale myLocale = new Locale(lang_code);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_categoies, container, false);
        // The view is only inflated here; views are looked up and wired in onActivityCreated, once
        // the activity and its toolbar exist.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new Volley queue is created on every activity creation and stored in the static field
        // used for the categories request below.
        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        // Leaves fullscreen mode so the status bar and the action bar shown above are both visible
        // on this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MainActivity.send_google_track("Categories",getActivity());

        // The ImageLoader singleton is initialised with a default configuration built from the
        // activity before it is used to load the custom banner.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);

        // Banner images are cached in memory and on disk, rotated according to their EXIF data,
        // and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The toolbar belongs to the activity's layout, not to this fragment's view, so it is
        // looked up through getActivity(). The visibility changes below therefore stay in place
        // until another screen changes them.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        menu_notif_count_tv = (TextView)toolbar.findViewById(R.id.menu_notif_count_tv);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);

        // Toolbar layout for this screen: the send-message button and the menu are shown, while
        // search, back and home are hidden.
        search_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.VISIBLE);
        back_btn.setVisibility(View.GONE);
        menu_btn.setVisibility(View.VISIBLE);
        menu_fl.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.GONE);

        MainActivity.getNotifications();

        advew_layout = (LinearLayout)view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        custom_adview = (ImageView)view.findViewById(R.id.custom_adview);
        // The stored ad status picks one of three branches: "Yes" loads an AdMob banner with the
        // stored app id, "Custom" shows one random banner from a stored JSON array, and any other
        // value hides the AdMob view.
        if(prefs.getInstance(getActivity()).get_admob_status().equals("Yes")){
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }else if(prefs.getInstance(getActivity()).get_admob_status().equals("Custom")){
            try {
                // The stored string is parsed as a JSON array of banner objects. With 3 entries,
                // nextInt(3) returns 0, 1 or 2, so each entry is equally likely to be chosen.
                JSONArray arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random rn = new Random();
                // An empty stored array picks index 0, and getJSONObject then throws the
                // JSONException that the catch below handles, so no banner is shown.
                int int_rnd = rn.nextInt(Math.max(arr.length(), 1));
                final JSONObject banner_obj =  arr.getJSONObject(int_rnd);
                // An entry that has a "status" key is skipped, so neither ad view's visibility is
                // changed for it.
                if(!banner_obj.has("status")){
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    // The custom_banner value is used as the image address, loaded into
                    // custom_adview with the caching options above.
                    imageLoader.displayImage(banner_obj.getString("custom_banner"),custom_adview,options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // When custom_banner_url is "NA", a tap does nothing; otherwise
                                // the banner's id, the type "banner" and the url are passed to
                                // MainActivity.offer_click.
                                if(!banner_obj.getString("custom_banner_url").equals("NA")){
                                    try {
                                        MainActivity.offer_click(banner_obj.getString("custom_banner_id"),"banner",banner_obj.getString("custom_banner_url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }                             } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e1) {
                // Reached when the stored string is not a JSON array or the chosen element is not
                // an object with the expected keys.
                e1.printStackTrace();
            }
        }else {
            mAdView.setVisibility(View.GONE);
        }

        // The static activity must be assigned before any listener below runs, because they read
        // it for toasts and connectivity checks.
        activity = getActivity();
        // Loading spinner that stays up from avi.show() until the request's success or error
        // callback hides it.
        avi = (AVLoadingIndicatorView)view.findViewById(R.id.avi);
        cat_name_tv = (TextView)view.findViewById(R.id.cat_name_tv);
        cat_audio_iv = (ImageView)view.findViewById(R.id.cat_audio_iv);
        category_gv = (GridView)view.findViewById(R.id.category_gv);
        bottom_help_iv = (Button)view.findViewById(R.id.bottom_help_iv);
        cat_audio_close_iv = (ImageView)view.findViewById(R.id.cat_audio_close_iv);
        subcat_name_tv = (TextView)view.findViewById(R.id.subcat_name_tv);
        share_btn = (Button)view.findViewById(R.id.share_btn);
        search_et = (EditText)view.findViewById(R.id.search_et);
        search_btn_iv = (ImageView)view.findViewById(R.id.search_btn_iv);
        help_overlay_tv = (LinearLayout)view.findViewById(R.id.help_overlay_tv);
        blink_text = (TextView)view.findViewById(R.id.blink_text);

        // Tapping the help overlay hides it with INVISIBLE, so it keeps its space in the layout.
        help_overlay_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help_overlay_tv.setVisibility(View.INVISIBLE);
            }
        });

        // The help button asks MainActivity to play the video identified by "help".
        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.play_video("help");
            }
        });

        // Everything that depends on the caller's arguments is set up inside this block; cat_id is
        // expected to be present whenever arguments are.
        if(getArguments() != null) {
            cat_id = getArguments().getString("cat_id");
            // Only category "1" gets the share button.
            if(cat_id.equals("1")){
                share_btn.setVisibility(View.VISIBLE);
                share_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-in user goes to ShareWithCommunityFragment with this category's
                        // name; otherwise a sign-in prompt dialog is shown.
                        if (prefs.getInstance(getActivity()).is_logged_in()) {
                            Fragment fragment = new ShareWithCommunityFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            Bundle args = new Bundle();
                            args.putString("cat_name",cat_name);
                            fragment.setArguments(args);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "SHARE_WITH_FRAG");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            // The dialog uses the app's alert layout at full width with a
                            // transparent window background. Its cancel button is shown, and its
                            // ok button is relabelled to lead to sign-in.
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.alert_popup);
                            dialog.setTitle("Title...");
                            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            TextView text = (TextView) dialog.findViewById(R.id.title_tv);
                            text.setText(getResources().getString(R.string.sign_in_alert));

                            TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel_btn);
                            cancelBtn.setVisibility(View.VISIBLE);

                            TextView okBtn = (TextView) dialog.findViewById(R.id.ok_btn);
                            okBtn.setText(R.string.sign_in_alert_btn);

                            // OK closes the dialog first and then replaces the current screen with
                            // SigninFragment.
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Fragment fragment = new SigninFragment();
                                    FragmentTransaction fragmentTransaction3 = getFragmentManager().beginTransaction();
                                    fragmentTransaction3.replace(R.id.fragment_container, fragment, "SIGN_IN_FRAG");
                                    fragmentTransaction3.addToBackStack(null);
                                    fragmentTransaction3.commit();
                                }
                            });

                            dialog.show();
                            // The cancel listener is attached after show(), which still happens
                            // before the user can tap it, since both run in the same main-thread
                            // call.
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                });
            }

            // The four top-level ids "4", "5", "3", "1" and the exact string "59,60,1" can show
            // the help overlay; any other id hides it.
            if(cat_id.equals("4") || cat_id.equals("5") || cat_id.equals("3") || cat_id.equals("1") || cat_id.equals("59,60,1")){
                if(cat_id.equals("4")) {
                    // The overlay is shown while the stored count for the key is below 5, and each
                    // time it is shown help_tooltip_count(1, key) is called and the text starts
                    // blinking. Each id uses itself as the key, except "59,60,1", which uses
                    // "more".
                    if(prefs.getInstance(getActivity()).get_help_tooltip_count("4") < 5){
                        help_overlay_tv.setVisibility(View.VISIBLE);
                        prefs.getInstance(getActivity()).help_tooltip_count(1,"4");
                        utils_2.blink(blink_text,getActivity());
                    }

                }

                if(cat_id.equals("5")) {
                    if(prefs.getInstance(getActivity()).get_help_tooltip_count("5") < 5){
                        help_overlay_tv.setVisibility(View.VISIBLE);
                        prefs.getInstance(getActivity()).help_tooltip_count(1,"5");
                        utils_2.blink(blink_text,getActivity());
                    }
                }

                if(cat_id.equals("3")) {
                    if(prefs.getInstance(getActivity()).get_help_tooltip_count("3") < 5){
                        help_overlay_tv.setVisibility(View.VISIBLE);
                        prefs.getInstance(getActivity()).help_tooltip_count(1,"3");
                        utils_2.blink(blink_text,getActivity());
                    }
                }

                if(cat_id.equals("1")) {
                    if(prefs.getInstance(getActivity()).get_help_tooltip_count("1") < 5){
                        help_overlay_tv.setVisibility(View.VISIBLE);
                        prefs.getInstance(getActivity()).help_tooltip_count(1,"1");
                        utils_2.blink(blink_text,getActivity());
                    }

                }

                if(cat_id.equals("59,60,1")) {
                    if(prefs.getInstance(getActivity()).get_help_tooltip_count("more") < 5) {
                        help_overlay_tv.setVisibility(View.VISIBLE);
                        prefs.getInstance(getActivity()).help_tooltip_count(1,"more");
                        utils_2.blink(blink_text,getActivity());
                    }

                }
            }else {
                help_overlay_tv.setVisibility(View.GONE);
            }

            // Sets the shared Constants.from_search flag to "no" every time a category screen is
            // set up from arguments.
            Constants.from_search = "no";
            Log.d("log","category id:"+cat_id+","+getArguments().getString("page_name"));

            // Picks the audio key. A page_name of "more" gives "more"; otherwise cat_id "1" gives
            // "community" and any other id is used as is. For example, cat_id "5" with no
            // page_name gives "5".
            if(getArguments().getString("page_name") != null) {
                if(getArguments().getString("page_name").equals("more")) {
                    audio_name = "more";
                }else if(cat_id.equals("1")){
                    audio_name = "community";
                }else {
                    audio_name = cat_id;
                }
            }else if(cat_id.equals("1")){
                audio_name = "community";
            }else {
                audio_name = cat_id;
            }

            // Defaults to this screen's own id; it is overwritten below only for sub-categories.
            main_cat_id = cat_id;

            cat_name = getArguments().getString("cat_name");
            // The toolbar title is cleared because the category name is shown in cat_name_tv
            // inside the layout.
            toolbar_title.setText("");
            try {
                // If from_sub is missing, Bundle.getString returns null and calling equals on it
                // throws a NullPointerException. The catch below then handles the top-level case.
                if (getArguments().getString("from_sub").equals("yes")) {
                    // For a sub-category, audio uses the parent's id (or "community" when cat_id
                    // is "1"). The header shows the parent's name, and subcat_name_tv shows this
                    // category's name.
                    if(cat_id.equals("1")) {
                        audio_name = "community";
                    }else {
                        audio_name = getArguments().getString("main_cat_id");
                    }
                    main_cat_id = getArguments().getString("main_cat_id");
                    cat_name_tv.setText(getArguments().getString("main_cat_name"));
                    subcat_name_tv.setVisibility(View.VISIBLE);
                    subcat_name_tv.setText(cat_name);


                    // The author search hint is used only under parent "1" for children "63" and
                    // "64"; every other case gets the category hint.
                    if(main_cat_id.equals("1") && (cat_id.equals("63") || cat_id.equals("64"))){
                        search_et.setHint(getResources().getString(R.string.search_hint_author));
                    }else {
                        search_et.setHint(getResources().getString(R.string.search_hint_category));
                    }

                } else {
                    cat_name_tv.setText(cat_name);

                    if(main_cat_id.equals("1") && (cat_id.equals("63") || cat_id.equals("64"))){
                        search_et.setHint(getResources().getString(R.string.search_hint_author));
                    }else {
                        search_et.setHint(getResources().getString(R.string.search_hint_category));
                    }
                }
            }catch (NullPointerException e){
                // Top-level path, reached when from_sub is absent. Here category "1" itself also
                // gets the author hint.
                cat_name_tv.setText(cat_name);

                if(main_cat_id.equals("1") && (cat_id.equals("63") || cat_id.equals("64"))){
                    search_et.setHint(getResources().getString(R.string.search_hint_author));
                }else if(cat_id.equals("1")){
                    search_et.setHint(getResources().getString(R.string.search_hint_author));
                }else {
                    search_et.setHint(getResources().getString(R.string.search_hint_category));
                }
            }

            // The audio icon is shown for the same five ids that can show the help overlay.
            if(cat_id.equals("4") || cat_id.equals("5") || cat_id.equals("3") || cat_id.equals("1") || cat_id.equals("59,60,1")){
                cat_audio_iv.setVisibility(View.VISIBLE);
            }else{
                cat_audio_iv.setVisibility(View.GONE);
            }

            // Plays category audio only when get_cat_audio returns a non-empty value for
            // audio_name. Both audio icons are hidden, and that value is handed to
            // MainActivity.download_audio.
            cat_audio_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("log", "audio name:"+audio_name+"," + prefs.getInstance(getActivity()).get_cat_audio(audio_name,activity));
                    if(prefs.getInstance(getActivity()).get_cat_audio(audio_name,activity).length() > 0){
                        cat_audio_iv.setVisibility(View.GONE);
                        cat_audio_close_iv.setVisibility(View.GONE);
                        MainActivity.download_audio(prefs.getInstance(getActivity()).get_cat_audio(audio_name,activity));
                    }

                }
            });

            // The close icon stops audio through MainActivity and brings back the play icon.
            cat_audio_close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.stop_audio();
                    cat_audio_close_iv.setVisibility(View.GONE);
                    cat_audio_iv.setVisibility(View.VISIBLE);
                }
            });

       }

        // The search button closes the keyboard first. Empty text only shows a toast; otherwise
        // SearchListFragment opens with the text, this category's id and name, and page_name
        // "more" only when this screen's own page_name was "more", or "" in every other case.
        search_btn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils_2.hideSoftKeyboard(getActivity());
                if(search_et.getText().toString().length() == 0){
                    Toast.makeText(getActivity(),getResources().getString(R.string.enter_search_text),Toast.LENGTH_LONG).show();
                }else {
                    Fragment fragment = new SearchListFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle args = new Bundle();
                    args.putString("search_text",search_et.getText().toString());
                    args.putString("cat_id",cat_id);
                    args.putString("cat_name",cat_name);
                    if(getArguments().getString("page_name") != null) {
                        if(getArguments().getString("page_name").equals("more")) {
                            args.putString("page_name","more");
                        }else {
                            args.putString("page_name","");
                        }
                    }else {
                        args.putString("page_name","");
                    }
                    fragment.setArguments(args);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment,"SEARCH_LIST_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        // The keyboard's search action runs the same search as the button, but always passes
        // page_name "more". It returns true only for IME_ACTION_SEARCH, so other editor actions
        // keep their default handling.
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils_2.hideSoftKeyboard(getActivity());
                    if(search_et.getText().toString().length() == 0){
                        Toast.makeText(getActivity(),getResources().getString(R.string.enter_search_text),Toast.LENGTH_LONG).show();
                    }else {
                        Fragment fragment = new SearchListFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle args = new Bundle();
                        args.putString("search_text",search_et.getText().toString());
                        args.putString("cat_id",cat_id);
                        args.putString("cat_name",cat_name);
                        args.putString("page_name","more");
                        fragment.setArguments(args);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment,"SEARCH_LIST_FRAG");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    return true;
                }
                return false;
            }
        });

        // The spinner is shown just before the request is queued, so it covers the whole network
        // round trip.
        avi.show();

        // Query parameters are appended to CATEGORIES_URL as plain text. For example, cat_id
        // "59,60,1" with language "2" gives the suffix cat_id=59,60,1&lang_id=2.
        String URL = Constants.CATEGORIES_URL + "cat_id="+cat_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        Log.d("log","SERVER URL:"+URL);

        // With a null request body, Volley's JsonObjectRequest sends a GET and delivers the parsed
        // JSON object to the listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment is no longer attached, getActivity() is null and the
                        // whole response, spinner included, is ignored.
                        if(response != null && getActivity() != null){
                            avi.hide();
                            try {
                                // The server signals "no categories" by putting an object with a
                                // "message" key first in the categories array. The message is
                                // toasted, name becomes empty so no grid is built, and the back
                                // stack is popped when it has entries, returning to the previous
                                // screen.
                                JSONArray categories_arr = response.getJSONArray("categories");
                                JSONObject obj = categories_arr.getJSONObject(0);
                                if(obj.has("message")){
                                    name = new String[0] ;
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                    FragmentManager fm = getFragmentManager();
                                    if (fm.getBackStackEntryCount() > 0) {
                                        fm.popBackStack();
                                    }
                                }else {
                                    // The arrays are sized to the response length, and index i is
                                    // filled from the i-th JSON object, so grid position i maps to
                                    // the same slot in every array.
                                    id = new int[categories_arr.length()];
                                    name = new String[categories_arr.length()];
                                    description = new String[categories_arr.length()];
                                    sub_exists = new String[categories_arr.length()];
                                    image = new String[categories_arr.length()];
                                    for(int i=0;i<categories_arr.length();i++) {
                                        JSONObject categories_obj = categories_arr.getJSONObject(i);
                                        id[i] = categories_obj.getInt("id");
                                        name[i] = categories_obj.getString("name");
                                        description[i] = categories_obj.getString("description");
                                        sub_exists[i] = categories_obj.getString("sub_exists");
                                        image[i] = categories_obj.getString("image");
                                    }
                                }
                            }catch (Exception e){

                            }

                            // The grid is built only when at least one category was parsed. The
                            // adapter receives id, name, description and image, while sub_exists
                            // is kept for routing taps.
                            if(name != null && name.length > 0){
                                categories_adapter = new CategoriesAdapter(getActivity(),id,name,description,image);
                                category_gv.setAdapter(categories_adapter);
                                categories_adapter.notifyDataSetChanged();

                                // Routes a tap, and only when both connectivity checks pass.
                                // sub_exists "yes" with id 64 opens a gallery, and any other
                                // sub_exists "yes" opens another level of this fragment. For
                                // leaves, parent "1" with this id "63" opens the community article
                                // list, parent "1" with "64" opens community pictures, and
                                // anything else opens the details screen.
                                category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
                                            try {
                                            if (sub_exists[position].equals("yes")) {
                                                // position indexes the arrays directly, because the
                                                // adapter was built from those same arrays.
                                                if(CategoiesFragment.this.id[position] == 64){
                                                    // MainActivity.stop_audio() is called before each
                                                    // navigation away from this grid.
                                                    MainActivity.stop_audio();
                                                    Fragment fragment = new GalleryListFragment();
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    Bundle args = new Bundle();
                                                    // Each child screen receives the tapped id, its
                                                    // name, and this screen's id as main_cat_id, so it
                                                    // knows its parent.
                                                    args.putString("cat_id", CategoiesFragment.this.id[position]+"");
                                                    args.putString("cat_name", name[position]);
                                                    args.putString("from_sub", "yes");
                                                    args.putString("main_cat_name", cat_name);
                                                    args.putString("main_cat_id", cat_id);
                                                    fragment.setArguments(args);

                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "GALLERY_LIST_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }else {
                                                    MainActivity.stop_audio();
                                                    // Opens a new instance of this fragment one level
                                                    // deeper. For example, tapping id 63 under category
                                                    // "1" gives cat_id "63", from_sub "yes", main_cat_id
                                                    // "1", and this screen's cat_name as main_cat_name.
                                                    Fragment fragment = new CategoiesFragment();
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    Bundle args = new Bundle();
                                                    args.putString("cat_id", CategoiesFragment.this.id[position]+"");
                                                    args.putString("cat_name", name[position]);
                                                    args.putString("from_sub", "yes");
                                                    args.putString("main_cat_name", getArguments().getString("cat_name"));
                                                    args.putString("main_cat_id", cat_id);
                                                    fragment.setArguments(args);

                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "SUB_CATEGORIES_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }
                                            } else {
                                                // These checks use this screen's ids, not the tapped
                                                // item's, so every leaf on the screen for child 63
                                                // of category 1 goes to the article list.
                                                if(main_cat_id.equals("1") && cat_id.equals("63")){
                                                    MainActivity.stop_audio();
                                                    Fragment fragment = new CommunityArticleListFragment();
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    Bundle args = new Bundle();
                                                    args.putString("cat_id", CategoiesFragment.this.id[position]+"");
                                                    args.putString("cat_name", name[position]);
                                                    args.putString("from_sub", "yes");
                                                    args.putString("main_cat_name", cat_name);
                                                    args.putString("main_cat_id", cat_id);
                                                    fragment.setArguments(args);

                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "COMMUNITY_ARTICLE_LIST_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }else if(main_cat_id.equals("1") && cat_id.equals("64")){
                                                    // Leaves on the screen for child 64 of category 1
                                                    // open the community picture screen.
                                                    MainActivity.stop_audio();
                                                    Fragment fragment = new CatCommunityPicFragment();
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    Bundle args = new Bundle();
                                                    args.putString("cat_id", CategoiesFragment.this.id[position]+"");
                                                    args.putString("cat_name", name[position]);
                                                    args.putString("from_sub", "yes");
                                                    args.putString("main_cat_name", getArguments().getString("cat_name"));
                                                    args.putString("main_cat_id", cat_id);
                                                    fragment.setArguments(args);

                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "CAT_COMMUNITY_PIC_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }else {
                                                    // Every other leaf opens CategoryDetailsFragment,
                                                    // which is given the description taken from the
                                                    // parsed response.
                                                    MainActivity.stop_audio();
                                                    Fragment fragment = new CategoryDetailsFragment();
                                                    FragmentManager fragmentManager = getFragmentManager();
                                                    Bundle args = new Bundle();
                                                    args.putString("cat_id", CategoiesFragment.this.id[position] + "");
                                                    args.putString("cat_name", name[position]);
                                                    args.putString("main_cat_name", getArguments().getString("cat_name"));
                                                    args.putString("description", description[position]);
                                                    fragment.setArguments(args);

                                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, fragment, "CAT_DETAILS_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                }
                                            }
                                            }catch (NoClassDefFoundError e){

                                            }
                                        } else {
                                            // When offline, a short toast is shown and the screen
                                            // stays as it is.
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
                // The spinner is hidden before the attachment check. The failure toast appears
                // only while the fragment still has an activity.
                avi.hide();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is sent asynchronously. onResponse runs later on the main thread and may do
        // so after this fragment has been detached, when getActivity() returns null and the answer
        // is dropped.
        queue.add(jsonObjectRequest);

        // The toolbar search icon opens the general SearchFragment when online, or shows the
        // no-internet toast otherwise.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
                    Fragment fragment = new SearchFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "SEARCH_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Back stops audio and pops one back-stack entry when there is one. The
        // NullPointerException catch covers getFragmentManager() returning null after the fragment
        // has been detached.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.stop_audio();
                try {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                }catch (NullPointerException e){

                }
            }
        });

    }
}
