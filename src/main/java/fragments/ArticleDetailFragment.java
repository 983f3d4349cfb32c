/*
 * Shows the detail screen for one article and the ads around it. onActivityCreated sets up the
 * toolbar, the banner and interstitial ads and the views, then calls showDetils. showDetils sends
 * a Volley GET and fills the title, HTML description, date, image or YouTube player, the share,
 * bookmark, comment and read-full controls, and the related-items pager from the JSON reply. Many
 * fields are static and are overwritten by each instance, so the static sendData and gotoPayment
 * methods, and the bookmark request, act on whatever the latest onActivityCreated and response
 * stored. Constants carries the interstitial counter, the article id list and the search and video
 * id strings between screens.
 */
package fragments;

import adapter.CustomPagerAdapterSecondRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.SscDbHelper;
import utils.utils_2;

/**
 * Static fields here are shared by every instance in the process. A new detail fragment opened
 * through sendData overwrites activity, fm, con, queue and the article fields, so values read
 * later come from the instance that set them last.
 */
public class ArticleDetailFragment extends Fragment {
    View view;
    /**
     * Tag used for every Log.d call in this class.
     */
    private static final String TAG = "log";
    /**
     * Set in onActivityCreated. The static sendData uses it for the connectivity check and for its
     * toast, so sendData needs an instance to have reached onActivityCreated first.
     */
    static Activity activity;
    /**
     * Fragment manager captured in onActivityCreated and used by the home button, gotoPayment and
     * sendData to replace the fragment_container.
     */
    static FragmentManager fm;
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView home_btn, search_btn;
    Button menu_btn;
    static ConnectionDetector con;
    FrameLayout menu_fl;
    ImageView back_btn;
    int id;
    Button send_msg_btn;
    /**
     * Parallel arrays for the related-items pager, filled from the "more_articles" reply array.
     * Index i of each array describes the same item. They stay on the instance between responses,
     * so a reply whose parsing fails leaves the previous values in place.
     */
    String[] more_id, more_title, more_image, more_paid;
    AVLoadingIndicatorView avi;
    LinearLayout content_linear;
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    static RequestQueue queue;
    /**
     * Starts as the "id" argument and is replaced by the numeric id from each successful article
     * response. The next and prev handlers look it up in Constants.article_id_arr, and bookmark()
     * and the comment screen send it.
     */
    static String article_id;
    /**
     * cat_id and cat_name come from the arguments and are passed on by sendData. The remaining
     * article fields are overwritten by every successful response, and click handlers read them
     * when tapped rather than when attached.
     */
    static String cat_id, cat_name, content_owner, title, description, external_link, image, comments, bookmark, date;
    /**
     * Raw link from the response. extractYoutubeVideoId reduces it to the id the player loads.
     */
    static String youtube_link;
    YouTubePlayerView youTubePlayerView;
    /**
     * Opened writable through SscDbHelper in onActivityCreated.
     */
    SQLiteDatabase db;
    SscDbHelper DbHelper;
    LinearLayout share_btn, bookmark_btn, bottom_layout, bottom_content_ll;
    ImageView bookmark_img;
    ImageView prev_btn, next_btn;
    ImageView imagev;
    TextView title_txt;
    TextView desc_txt;
    LinearLayout read_full_btn;
    TextView comment_btn, date_txt;
    Button bottom_help_iv;

    MultiViewPager pager_second;
    CustomPagerAdapterSecondRow pageradapter_second;
    TextView more_items_tv;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    AdRequest adRequest;
    ImageView custom_adview;
    LinearLayout advew_layout;
    /**
     * Number of screen openings between interstitials, read from prefs and compared against the
     * process-wide Constants.admob_inter_show_count.
     */
    int popup_interval;

    /**
     * Applies the stored language to the activity's resources before inflating, so strings in the
     * layout resolve in that locale. User language id "2", "3" or "4" maps to the locale code
     * shown. Any other value, including an unknown one, keeps "en".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String lang = "en";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang = "hi";
        }else  if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang = "mi";
        }else  if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang = "gu";
        }

        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This has to run before inflate. Resources already read by earlier views keep their old
        // strings.
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_article_detail, container, false);
        return view;
    }

    /**
     * Runs the setup steps in order. The statics come first because the handlers and sendData rely
     * on them. Ads follow, then the arguments are read, then the views are found, and only then is
     * the first showDetils request sent, because its callbacks touch those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the screen rotate freely here. Entering fullscreen video later forces landscape,
        // and leaving through back forces portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        con = new ConnectionDetector(getActivity());
        fm = getFragmentManager();
        activity = getActivity();
        MainActivity.send_google_track("Article Detail", getActivity());

        // The toolbar belongs to the activity layout, not to this fragment's view, so it is looked
        // up through getActivity().
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        // Sets the toolbar buttons for this screen: back and home are shown, the rest are hidden.
        // Earlier screens may have left them in other states.
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();

        //image loader
        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with a default configuration on every
        // onActivityCreated. The options cache images in memory and on disk and decode as RGB_565,
        // which uses two bytes per pixel instead of four.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).
                        considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        //banner ad
        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            // A NullPointerException thrown during AdMob setup is swallowed, and the steps after
            // the throwing call are skipped.
            try {
                MobileAds.initialize(getActivity(),prefs.getInstance(getActivity()).get_admob_id());
                adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
            }
        } else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            try {
                // The stored string is parsed as a JSON array of banner objects with the keys
                // custom_banner (image), custom_banner_url and custom_banner_id, and optionally
                // status.
                final JSONArray banner_json_arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random random = new Random();
                // nextInt needs a positive bound, so an empty banner array gets bound 1 and index
                // 0, whose lookup throws; that and an unparsable stored string end in the
                // JSONException handler and no custom banner is shown.
                final JSONObject banner_obj = banner_json_arr.getJSONObject(random.nextInt(Math.max(banner_json_arr.length(), 1)));
                // An entry that has a "status" key shows nothing and leaves both ad views as the
                // layout set them. Otherwise the custom image replaces the AdMob view.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);

                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // A url of "NA" means the banner has no target, so a tap does
                                // nothing. Otherwise MainActivity.offer_click gets the id, the
                                // type "banner" and the url.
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

        //full screen ad banner
        popup_interval = prefs.getInstance(getActivity()).get_popup_interval();
        if (prefs.getInstance(getActivity()).get_admobinter_status().equals("Yes")) {
            // The InterstitialAd object is built on every opening in "Yes" mode, but a request is
            // sent only when the counter matches.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(prefs.getInstance(getActivity()).get_admobinter_id());
            if (Constants.admob_inter_show_count == popup_interval) {
                Constants.admob_inter_show_count = 1;
                adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // The ad shows as soon as it finishes loading. If loading fails, onAdLoaded is not
                // called and nothing appears.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();
                    }
                });
            } else {
                Constants.admob_inter_show_count++;
            }
        } else if (prefs.getInstance(getActivity()).get_admobinter_status().equals("Custom")) {
            Log.d(TAG, "interval count:" + Constants.admob_inter_show_count + "," + popup_interval);
            if (Constants.admob_inter_show_count == popup_interval) {
                Constants.admob_inter_show_count = 1;
                // Builds a full-screen dialog for the custom interstitial. It is shown only from
                // onLoadingComplete, so it stays hidden if the image fails to load.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.custom_inter_layout);
                dialog.setCancelable(true);
                final ImageView inter_iv = (ImageView) dialog.findViewById(R.id.inter_iv);
                final ImageView close_iv = (ImageView) dialog.findViewById(R.id.close_iv);
                // An empty stored string skips parsing, so the dialog is never shown. The close
                // handler below is still attached.
                if (prefs.getInstance(getActivity()).get_custom_inter_arr().length() > 0) {
                    try {
                        final JSONArray inter_json_arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_inter_arr());

                        Random random = new Random();
                        // One entry is picked at random on each display; an empty array picks
                        // index 0, whose lookup throws into the JSONException handler.
                        final JSONObject inter_obj = inter_json_arr.getJSONObject(random.nextInt(Math.max(inter_json_arr.length(), 1)));
                        //check cache
                        File file = imageLoader.getDiskCache().get(inter_obj.getString("custom_inter"));
                        if (!file.exists()) {
                            Log.d(TAG, "preload images:cache exists");
                        }
                        imageLoader.displayImage(inter_obj.getString("custom_inter"), inter_iv, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The image and the close button are made visible and the dialog
                                // is shown only after the bitmap is in place, which avoids an
                                // empty full-screen dialog.
                                inter_iv.setVisibility(View.VISIBLE);
                                close_iv.setVisibility(View.VISIBLE);
                                dialog.show();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }, new ImageLoadingProgressListener() {
                            public void onProgressUpdate(String imageUri, View view, int current,
                                                         int total) {
                            }
                        });

                        // A tap on the image reports the offer with its id, the type "inter" and
                        // its url. The dialog stays open until the close button or back is used.
                        inter_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    MainActivity.offer_click(inter_obj.getString("custom_inter_id"), "inter", inter_obj.getString("custom_inter_url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is also cancelable, so the back key dismisses it as well.
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            } else {
                Constants.admob_inter_show_count++;
            }

        }


        //receive data from previous fragment
        if (getArguments() != null) {
            // The arguments carry id, cat_id, cat_name and video_ids. video_ids defaults to "" and
            // goes into Constants.group_video_ids, where showDetils reads it. Without arguments,
            // the statics keep the values left by the previous instance.
            article_id = getArguments().getString("id");
            cat_id = getArguments().getString("cat_id");
            cat_name = getArguments().getString("cat_name");
            Constants.group_video_ids = getArguments().getString("video_ids", "");
            toolbar_title.setText(cat_name);
        }

        // A new Volley queue is created for each onActivityCreated and stored statically.
        // showDetils and bookmark() both post to it.
        DbHelper = new SscDbHelper(getActivity());
        db = DbHelper.getWritableDatabase();
        queue = Volley.newRequestQueue(getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        content_linear = (LinearLayout) view.findViewById(R.id.content_linear);
        // The content stays hidden while the spinner shows. The response and error callbacks
        // reveal it.
        content_linear.setVisibility(View.GONE);
        youTubePlayerView = (YouTubePlayerView) view.findViewById(R.id.youtube_player_view);
        bottom_content_ll = (LinearLayout) view.findViewById(R.id.bottom_content_ll);
        bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        imagev = (ImageView) view.findViewById(R.id.image);
        share_btn = (LinearLayout) view.findViewById(R.id.share_btn);
        bookmark_btn = (LinearLayout) view.findViewById(R.id.bookmark_btn);
        bookmark_img = (ImageView) view.findViewById(R.id.bookmark_img);

        prev_btn = (ImageView) view.findViewById(R.id.prev_btn);
        next_btn = (ImageView) view.findViewById(R.id.next_btn);
        // Next and prev start hidden. Their click handlers below are still attached.
        next_btn.setVisibility(View.GONE);
        prev_btn.setVisibility(View.GONE);
        bottom_help_iv = (Button) view.findViewById(R.id.bottom_help_iv);
        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.play_video("help");
            }
        });

        title_txt = (TextView) view.findViewById(R.id.title_txt);
        desc_txt = (TextView) view.findViewById(R.id.desc_txt);
        read_full_btn = (LinearLayout) view.findViewById(R.id.read_full_btn);
        comment_btn = (TextView) view.findViewById(R.id.comment_btn);
        date_txt = (TextView) view.findViewById(R.id.date_txt);

        //more items in second row
        pager_second = (MultiViewPager) view.findViewById(R.id.pager_second);
        more_items_tv = (TextView) view.findViewById(R.id.more_items_tv);
        // The from_search flag in Constants only selects the heading text above the related-items
        // pager.
        if (Constants.from_search.equals("yes")) {
            more_items_tv.setText(getResources().getString(R.string.more_items_search));
        } else {
            more_items_tv.setText(getResources().getString(R.string.more_items));
        }

        // First load for the article from the arguments. The action parameter is empty in every
        // call shown here.
        showDetils(article_id, cat_id, "");

        // The player is released before the transaction so playback stops when the home fragment
        // replaces this one. Adding to the back stack lets back return here.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayerView.release();
                HomeFragment frag = new HomeFragment();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, frag, "HOME_FRAG");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        // Both connectivity checks must pass. The next id is the entry after the current
        // article_id in Constants.article_id_arr. Example: list ["10","11","12"] with current "11"
        // gives index 2 and loads "12". With current "12", get(3) throws, so the current article
        // is reloaded and a toast is shown. If the id is not in the list, indexOf returns -1,
        // index becomes 0 and the first entry loads.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    avi.setVisibility(View.VISIBLE);
                    content_linear.setVisibility(View.GONE);
                    int index = Constants.article_id_arr.indexOf(article_id) + 1;
                    try {
                        // A null or empty entry only shows the toast. No request is sent.
                        if (Constants.article_id_arr.get(index) != null && Constants.article_id_arr.get(index).length() > 0) {
                            String next_article_id = Constants.article_id_arr.get(index);
                            showDetils(next_article_id, cat_id, "");
                        } else {
                            Toast.makeText(getActivity(), "No more articles to show", Toast.LENGTH_LONG).show();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        showDetils(article_id, cat_id, "");
                        Toast.makeText(getActivity(), "No more articles to show", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirrors next, using the entry before the current article_id in Constants.article_id_arr.
        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    avi.setVisibility(View.VISIBLE);
                    content_linear.setVisibility(View.GONE);
                    int index = Constants.article_id_arr.indexOf(article_id) - 1;
                    try {
                        if (Constants.article_id_arr.get(index) != null && Constants.article_id_arr.get(index).length() > 0) {
                            String prev_article_id = Constants.article_id_arr.get(index);
                            showDetils(prev_article_id, cat_id, "");
                        } else {
                            Toast.makeText(getActivity(), "No more articles to show", Toast.LENGTH_LONG).show();
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        showDetils(article_id, cat_id, "");
                        Toast.makeText(getActivity(), "No more articles to show", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The root view must hold focus to receive key events, so the back key reaches the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP pops once per press, since the listener also gets the
                // key down.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                    FragmentManager fM = getFragmentManager();
                    // The key up is always consumed. With an empty back stack nothing happens, so
                    // the activity does not handle back from here.
                    if (fM.getBackStackEntryCount() > 0) {
                        youTubePlayerView.release();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        fM.popBackStack();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Builds the detail URL from Constants flags and sends a GET whose callbacks fill the screen.
     * from_search "yes" uses the search detail URL with search_ids. Otherwise, categories 4 and 5
     * use the plain detail URL, other categories use the search URL when group video ids exist,
     * and the plain URL when they do not. The back button handler is reattached on every call.
     */
    public void showDetils(String next_article_id, String cat_id, String action) {
        String user_id = prefs.getInstance(getActivity()).get_user_id();
        String url = "";
        if (Constants.from_search.equals("yes")) {
            if (Constants.home_clicked_cat == 4 || Constants.home_clicked_cat == 5) {
                // Values are appended to the query string as they are, in the order shown.
                url = Constants.ARTICLE_SEARCH_DETAIL_URL + "article_id=" + next_article_id + "&cat_id=" + cat_id + "&action=" + action + "&user_id=" + user_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id()+"&from_search=" + Constants.from_search + "&search_ids=" + Constants.article_ids;

            } else {
                //others
                url = Constants.ARTICLE_SEARCH_DETAIL_URL + "article_id=" + next_article_id + "&cat_id=" + cat_id + "&action=" + action + "&user_id=" + user_id+"&from_search=" + Constants.from_search + "&search_ids=" + Constants.article_ids+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
            }
        } else {
            if (Constants.home_clicked_cat == 4 || Constants.home_clicked_cat == 5) {
                url = Constants.ARTICLE_DETAIL_URL + "article_id=" + next_article_id + "&cat_id=" + cat_id + "&action=" + action + "&user_id=" + user_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
            } else {
                //others
                if (Constants.group_video_ids.length() > 0) {
                    // Copies the group's video ids into Constants.article_ids, which later
                    // search-detail requests also read.
                    Constants.article_ids = Constants.group_video_ids;
                    url = Constants.ARTICLE_SEARCH_DETAIL_URL + "article_id=" + next_article_id + "&cat_id=" + cat_id + "&action=" + action + "&user_id=" + user_id+"&search_ids=" + Constants.article_ids+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
                } else {
                    url = Constants.ARTICLE_DETAIL_URL + "article_id=" + next_article_id + "&cat_id=" + cat_id + "&action=" + action + "&user_id=" + user_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
                }
            }
        }

        Log.d(TAG, "SERVER URL:" + url);

        // A null request body makes this a GET. Volley delivers both callbacks on the main thread,
        // so they can update views directly.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner hides and the content shows for any non-null reply, even one
                        // whose parsing fails below.
                        if (response != null) {
                            avi.hide();
                            content_linear.setVisibility(View.VISIBLE);
                            JSONObject obj = null;
                            JSONArray more_items_arr = null;
                            try {
                                // The reply must contain an "article" array whose first object is
                                // the article, plus a "more_articles" array. A missing key throws
                                // into the silent catch, and the finally block then uses whatever
                                // more_id already held.
                                JSONArray article_arr = response.getJSONArray("article");
                                obj = article_arr.getJSONObject(0);
                                more_items_arr = response.getJSONArray("more_articles");
                                // An article object with a "message" key is a notice rather than
                                // an article. It is shown as a toast, the article fields keep
                                // their old values, and the related items are still processed.
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                } else {
                                    id = obj.getInt("id");
                                    // Replacing article_id with the server's id keeps next, prev,
                                    // bookmark and comments pointing at the article now on screen.
                                    article_id = "" + id;
                                    content_owner = obj.getString("content_owner");
                                    title = obj.getString("title");
                                    description = obj.getString("description");
                                    external_link = obj.getString("external_link");
                                    youtube_link = obj.getString("youtube_link");
                                    image = obj.getString("image");
                                    comments = obj.getString("comments");
                                    bookmark = obj.getString("bookmark");
                                    date = obj.getString("date");

                                    // The server's category name replaces the toolbar title only
                                    // when it is non-empty. Otherwise the cat_name argument stays.
                                    if (obj.getString("category_name").length() > 0) {
                                        toolbar_title.setText(obj.getString("category_name"));
                                    }

                                    title_txt.setText(title);
                                    // The description is rendered as HTML. An empty description
                                    // hides the view.
                                    if (description.length() > 0) {
                                        desc_txt.setText(Html.fromHtml(description));
                                    } else {
                                        desc_txt.setVisibility(View.GONE);
                                    }
                                    Log.d(TAG, "date text:" + date);
                                    date_txt.setText(date);

                                    share_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            share.setType("text/plain");
                                            // The shared text is the title, the stored share text
                                            // and the app share url, separated by spaces. The
                                            // values are read when tapped.
                                            share.putExtra(Intent.EXTRA_TEXT, title + " " + prefs.getInstance(getActivity()).get_article_share_text() + " " + prefs.getInstance(getActivity()).get_app_share_url());
                                            startActivity(share);
                                        }
                                    });

                                    // "yes" from the server selects the filled icon. Any other
                                    // value selects the outline icon.
                                    if (bookmark.equals("yes")) {
                                        bookmark_img.setBackgroundResource(R.drawable.bookmarked);
                                    } else {
                                        bookmark_img.setBackgroundResource(R.drawable.bookmark);
                                    }
                                    bookmark_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // bookmark() toggles the bookmark on the server, and
                                            // its response, not this click, sets the icon.
                                            bookmark();

                                            ContentValues cv = new ContentValues();
                                            cv.put("article_id", id);
                                            cv.put("cat_id", cat_id);
                                            cv.put("cat_name", cat_name);
                                            cv.put("title", title);
                                            cv.put("image", image);

                                        }
                                    });

                                    // A non-empty link swaps the image for the player.
                                    // extractYoutubeVideoId returns null when the link has none of
                                    // its recognised markers.
                                    if (youtube_link.length() > 0) {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        imagev.setVisibility(View.GONE);
                                        final String video_id = extractYoutubeVideoId(youtube_link);
                                        youTubePlayerView.getPlayerUIController().showYouTubeButton(false);
                                        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
                                            @Override
                                            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                                                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                                                    @Override
                                                    public void onReady() {
                                                        // The video is loaded from position 0 only once the
                                                        // player reports it is ready.
                                                        initializedYouTubePlayer.loadVideo(video_id, 0);
                                                    }
                                                });
                                            }
                                        }, true);

                                        // Entering fullscreen hides the bottom panels, the ad row
                                        // and the action bar, sets the window fullscreen and
                                        // forces landscape. The player height is set to the
                                        // shorter screen side. Example: a 1080x1920 real size
                                        // gives a height of 1080 px.
                                        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                                            @Override
                                            public void onYouTubePlayerEnterFullScreen() {
                                                youTubePlayerView.enterFullScreen();

                                                Log.d(TAG, "fullscree mode:enter fullscreen mode");
                                                bottom_content_ll.setVisibility(View.GONE);
                                                bottom_layout.setVisibility(View.GONE);
                                                advew_layout.setVisibility(View.GONE);
                                                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                //auto resize player view
                                                Display display = ((WindowManager) getActivity().getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                                                Point size = new Point();
                                                // getRealSize includes the areas used by system
                                                // bars. getSize reports the size without them.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    display.getRealSize(size);
                                                } else {
                                                    display.getSize(size);
                                                }

                                                int screenWidth;
                                                if (size.y > size.x) {
                                                    screenWidth = size.x;
                                                } else {
                                                    screenWidth = size.y;
                                                }
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        screenWidth);
                                                youTubePlayerView.setLayoutParams(params);

                                            }

                                            // Exiting fullscreen restores the panels, the ad row,
                                            // the action bar and the window flags, then forces
                                            // portrait.
                                            @Override
                                            public void onYouTubePlayerExitFullScreen() {
                                                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                bottom_content_ll.setVisibility(View.VISIBLE);
                                                bottom_layout.setVisibility(View.VISIBLE);
                                                advew_layout.setVisibility(View.VISIBLE);
                                                youTubePlayerView.exitFullScreen();
                                                Log.d(TAG, "fullscree mode:exit fullscreen mode");
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            }
                                        });


                                    } else {
                                        // Without a video the image is shown. Below, the image is
                                        // loaded in both cases.
                                        youTubePlayerView.setVisibility(View.GONE);
                                        imagev.setVisibility(View.VISIBLE);
                                    }


                                    // All the listener callbacks are empty. The image just loads
                                    // into imagev with the shared options.
                                    imageLoader.displayImage(image, imagev, options, new ImageLoadingListener() {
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
                                        public void onProgressUpdate(String imageUri, View view, int current,
                                                                     int total) {
                                        }
                                    });

                                    Log.d(TAG, "post comments:" + comments);
                                    // Only "yes" shows the comment button. Tapping it opens
                                    // CommentFragment with the title and the current article_id on
                                    // the back stack.
                                    if (comments.equals("yes")) {
                                        comment_btn.setVisibility(View.VISIBLE);
                                        comment_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CommentFragment frag = new CommentFragment();
                                                Bundle args = new Bundle();
                                                args.putString("title", title);
                                                args.putString("article_id", article_id);
                                                frag.setArguments(args);
                                                FragmentManager fm = getFragmentManager();
                                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                                fragmentTransaction.replace(R.id.fragment_container, frag, "COMMENT_FRAG");
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.commit();
                                            }
                                        });
                                    }

                                    Log.d(TAG, "EXTERNAL LINK:" + external_link);
                                    // read full article button
                                    if (external_link.length() > 0) {
                                        read_full_btn.setVisibility(View.VISIBLE);
                                        read_full_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                                                    ReadFullArticleFragment frag = new ReadFullArticleFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("external_link", external_link);
                                                    args.putString("title", title);
                                                    frag.setArguments(args);
                                                    FragmentManager fm = getFragmentManager();
                                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                                    fragmentTransaction.replace(R.id.fragment_container, frag, "READFULL_FRAG");
                                                    fragmentTransaction.addToBackStack(null);
                                                    fragmentTransaction.commit();
                                                } else {
                                                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        });
                                    } else {
                                        read_full_btn.setVisibility(View.GONE);
                                    }
                                }

                                // Fills the four parallel arrays from each related item's id,
                                // title, image and paid keys. An empty list sets more_id to a
                                // zero-length array so the finally block skips the pager.
                                if (more_items_arr.length() > 0) {
                                    more_id = new String[more_items_arr.length()];
                                    more_title = new String[more_items_arr.length()];
                                    more_image = new String[more_items_arr.length()];
                                    more_paid = new String[more_items_arr.length()];
                                    for (int i = 0; i < more_items_arr.length(); i++) {
                                        JSONObject json_items = more_items_arr.getJSONObject(i);
                                        more_id[i] = json_items.getString("id");
                                        more_title[i] = json_items.getString("title");
                                        more_image[i] = json_items.getString("image");
                                        more_paid[i] = json_items.getString("paid");
                                    }
                                } else {
                                    more_id = new String[0];
                                }

                            } catch (Exception e) {
                            }

                            //add more items
                            finally {
                                // more_id is null only before any reply has parsed on this
                                // instance. Zero length leaves the pager and its previous adapter
                                // unchanged.
                                if (more_id != null) {
                                    if (more_id.length > 0) {
                                        ArrayList<String> ids = new ArrayList<String>();
                                        ArrayList<String> imgs = new ArrayList<String>();
                                        ArrayList<String> titles = new ArrayList<String>();
                                        ArrayList<String> paids = new ArrayList<String>();
                                        for (int i = 0; i < more_image.length; i++) {
                                            imgs.add(more_image[i]);
                                            titles.add(more_title[i]);
                                            ids.add("" + more_id[i]);
                                            paids.add("" + more_paid[i]);
                                        }
                                        // A new adapter is built from each reply and the pager
                                        // returns to its first page.
                                        pageradapter_second = new CustomPagerAdapterSecondRow(getActivity(), pager_second, imgs, titles, ids, paids);
                                        pager_second.setAdapter(pageradapter_second);
                                        pager_second.setCurrentItem(0);
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // On failure the spinner hides and the content area shows, even if it is still
                    // empty. The toast is shown only while the fragment is attached, since
                    // getActivity() returns null otherwise.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        avi.hide();
                        content_linear.setVisibility(View.VISIBLE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Queues the request. The method returns at once and the callbacks run later.
        queue.add(jsObjRequest);

        // Pops this screen from the back stack, releases the player and forces portrait. If a
        // NullPointerException occurs, the fallback forces portrait and passes back to the
        // activity.
        back_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                                            try {
                                                FragmentManager fM = getFragmentManager();
                                                if (fM.getBackStackEntryCount() > 0) {
                                                    fM.popBackStack();
                                                    youTubePlayerView.release();
                                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                }
                                            } catch (NullPointerException e) {
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }

        );
    }

    /**
     * Finds the video id with a lookbehind on "watch?v=", "/videos/" or "embed/" and takes the
     * characters up to the first '#', '&' or '?'. Example: "watch?v=abc123&t=5" gives "abc123".
     * When there is no match the result is null, and a null argument throws from Pattern.matcher.
     */
    public static String extractYoutubeVideoId(String ytUrl) {
        String vId = null;
        Pattern pattern = Pattern.compile(
                "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.find()) {
            vId = matcher.group();
        }
        return vId;
    }

    /**
     * Sends a toggle request for the static article_id to the bookmark URL. A result whose status
     * is "success" with action "added" shows the filled icon, and any other parsed result shows
     * the outline icon. Parse errors are swallowed and leave the icon as it was. Without
     * connectivity only a toast is shown.
     */
    public void bookmark() {
        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

            String user_id = prefs.getInstance(getActivity()).get_user_id();
            Log.d(TAG, "SERVER URL:" + Constants.UPDATE_BOOKMARK_URL + "user_id=" + user_id + "&article_id=" + article_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id());
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Constants.UPDATE_BOOKMARK_URL + "user_id=" + user_id + "&article_id=" + article_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id(), null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    JSONArray array = response.getJSONArray("result");
                                    JSONObject obj = array.getJSONObject(0);
                                    if (obj.getString("status").equals("success") && obj.getString("action").equals("added")) {
                                        bookmark_img.setBackgroundResource(R.drawable.bookmarked);
                                    } else {
                                        bookmark_img.setBackgroundResource(R.drawable.bookmark);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            queue.add(jsObjRequest);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    //go to payment page
    public static void gotoPayment() {
        PaymentFragment fragment = new PaymentFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "PAYMENT_FRAG");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    //open the detail page for the given article
    public static void sendData(String next_article_id) {
        // Both connectivity checks must pass. Otherwise only a toast is shown through the stored
        // activity.
        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
            ArticleDetailFragment frag = new ArticleDetailFragment();
            Bundle args = new Bundle();
            args.putString("id", next_article_id);
            args.putString("cat_id", cat_id);
            args.putString("cat_name", cat_name);
            args.putString("video_ids", Constants.group_video_ids);
            frag.setArguments(args);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, frag, "ARTICLEDETAIL_FRAG");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

}
