/*
 * Shows the landing screen for one article category: a top carousel that advances itself every
 * five seconds, a second row, a most-viewed row, and links to the full list and to bookmarks.
 * onCreateView applies the user's chosen language and inflates the layout. onActivityCreated then
 * wires the shared toolbar, the ad banner and the buttons, and sends one Volley request whose JSON
 * answer fills the three pagers and the app-wide list of article ids. The static fields set there
 * (con, activity, fragmentManager, cat_id, cat_name) are read by the static navigation methods
 * sendData and goTobookmarDetails, so those work only after onActivityCreated has run. One Timer
 * drives the top carousel; each arrow tap replaces it with a new one, and onDestroyView cancels
 * it.
 */
package fragments;

import adapter.CustomPagerAdapter;
import adapter.CustomPagerAdapterBookmark;
import adapter.CustomPagerAdapterSecondRow;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import constants.Constants;
import constants.prefs;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.SscDbHelper;
import utils.utils_2;

/**
 * The arguments read are cat_id, cat_name and main_cat_name; all three are optional, since a null
 * bundle is skipped.
 */
public class ArticleBriefFragment extends Fragment {

    /**
     * Static, so it holds the layout most recently inflated by any instance; onActivityCreated
     * looks up all child views through it, not through getView().
     */
    static View view;
    ViewPager pager_top;
    MultiViewPager pager_second, pager_third;
    DotsIndicator dots_indicator;
    /**
     * Parallel arrays per row: index i of idf, titlef and imagef describe the same top-row
     * article, and likewise ids/titles/images/paid for the second row and
     * most_id/most_title/most_image for the most-viewed row.
     */
    int[] idf, ids, most_id;
    String[] titlef, titles, most_title, imagef, images, most_image, paid;
    int[] bookm_id;
    String[] bookm_title, bookm_image, bookm_cat_id, bookm_cat_name, bookm_article_id;
    CustomPagerAdapter pageradapter_top;
    CustomPagerAdapterSecondRow pageradapter_second;
    CustomPagerAdapterBookmark pageradapter_bookmark;
    CustomPagerAdapter mostviewed_adapter;
    /**
     * These statics are shared by every instance and are overwritten each time onActivityCreated
     * runs, so the static navigation methods act on the most recently set up instance.
     */
    static FragmentManager fragmentManager;
    static RequestQueue queue;
    static ConnectionDetector con;
    ImageView btn_next, btn_prev;
    /**
     * Set from the arguments and used both in the brief request URL and in the bundles passed to
     * the list and detail screens.
     */
    static String cat_id, cat_name;
    static Activity activity;
    TextView viewpager_hint;
    Toolbar toolbar;
    ImageView search_btn, back_btn, home_btn, more_btn1;
    TextView toolbar_title, more_btn2;
    Button send_msg_btn, menu_btn;
    FrameLayout menu_fl;
    /**
     * The java.util.Timer runs its tasks on its own background thread, which is why every task
     * below posts the page change back to pager_top instead of setting it directly.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Opened writable once per onActivityCreated through SscDbHelper.
     */
    SQLiteDatabase db;
    SscDbHelper DbHelper;
    LinearLayout advew_layout;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored language id maps "2" to "hi", "3" to "mi" and "4" to "gu", and anything else
        // to "en". Each line tests the same id, so at most one of them replaces the default; for
        // example, id "3" leaves lang_code as "mi".
        String lang_code = "en";
        lang_code = (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) ? "hi" : lang_code;
        lang_code = (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) ? "mi" : lang_code;
        lang_code = (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) ? "gu" : lang_code;

        // Setting both the JVM default locale and the base context's resource configuration makes
        // strings resolved after this point, including those in the inflated layout, come from the
        // chosen language.
        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_article_brief, container, false);

        return view;
    }

    /**
     * These start true and are set false when the first element of a row's JSON array carries a
     * "message" key, which this code treats as that row having no articles. They are never set
     * back to true on this instance.
     */
    boolean result1 = true, result2 = true, result3 = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks this screen to portrait on the hosting activity; the lock stays in place after
        // leaving this fragment unless another screen changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        con = new ConnectionDetector(getActivity());

        // The toolbar belongs to the activity, not to this fragment's layout, so its buttons are
        // reconfigured for this screen: home, back and search are shown, and the menu and
        // send-message controls are hidden.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);


        send_msg_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        search_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();

        activity = getActivity();
        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        // The ad banner is loaded only when the stored admob status is exactly "Yes"; any other
        // value, including a different case, hides the whole ad container.
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            advew_layout.setVisibility(View.VISIBLE);
        } else {
            advew_layout.setVisibility(View.GONE);
        }

        activity = getActivity();

        // Each call creates a new Volley queue and stores it in the shared static field.
        queue = Volley.newRequestQueue(getActivity());
        DbHelper = new SscDbHelper(getActivity());
        db = DbHelper.getWritableDatabase();

        // The Timer is created here but nothing is scheduled on it until the top-row data arrives
        // in the response below.
        timer = new Timer();

        pager_top = (ViewPager) view.findViewById(R.id.pager_top);
        pager_second = (MultiViewPager) view.findViewById(R.id.pager_second);
        pager_third = (MultiViewPager) view.findViewById(R.id.pager_third);
        dots_indicator = (DotsIndicator) view.findViewById(R.id.dots_indicator);
        btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
        btn_next = (ImageView) view.findViewById(R.id.btn_next);
        viewpager_hint = (TextView) view.findViewById(R.id.viewpager_hint);
        viewpager_hint.setVisibility(View.VISIBLE);

        // The swipe hint is shown for 5000 ms. Handler() is built on the main thread here, so the
        // hide runs on the UI thread.
        int millisecond = 5000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewpager_hint.setVisibility(View.GONE);
            }
        }, millisecond);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap moves one page forward at once, then restarts auto-scroll so the next
                // automatic step comes a full 5 seconds after the tap rather than at the old
                // schedule.
                pager_top.setCurrentItem(getNextPossibleItemIndex(1), true);
                // A cancelled java.util.Timer cannot accept new tasks, so a fresh Timer is built
                // below before scheduling again.
                timer.cancel();
                if (timerTask != null) {
                    timerTask.cancel();
                }

                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        pager_top.post(new Runnable() {
                            @Override
                            public void run() {
                                pager_top.setCurrentItem(getNextPossibleItemIndex(1), true);
                            }
                        });
                    }
                };
                // First run after 5000 ms, then every 5000 ms; each run advances the top pager by
                // one, wrapping at the end.
                timer.schedule(timerTask, 5000, 5000);
            }
        });
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back, clamped at 0 by getNextPossibleItemIndex. The restarted
                // auto-scroll still moves forward.
                pager_top.setCurrentItem(getNextPossibleItemIndex(-1), true);
                timer.cancel();

                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        pager_top.post(new Runnable() {
                            @Override
                            public void run() {
                                pager_top.setCurrentItem(getNextPossibleItemIndex(1), true);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 5000, 5000);
            }
        });

        fragmentManager = getFragmentManager();

        // Without arguments the static cat_id and cat_name keep whatever an earlier instance set,
        // and the toolbar title is left unchanged.
        if (getArguments() != null) {
            cat_id = getArguments().getString("cat_id");
            cat_name = getArguments().getString("cat_name");

            // The title reads as a breadcrumb, for example "Health > Diet" when main_cat_name is
            // "Health" and cat_name is "Diet".
            toolbar_title.setText(getArguments().getString("main_cat_name") + " > " + cat_name);
        }

        more_btn1 = (ImageView) view.findViewById(R.id.more_btn1);
        more_btn2 = (TextView) view.findViewById(R.id.more_btn2);

        more_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both connectivity checks must pass before navigating; otherwise only a toast
                // appears and the screen stays.
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {

                    // Opens the full article list for the same category, passing cat_id and
                    // cat_name. It goes on the back stack so back returns here.
                    ArticleFullListFragment article_full_frag = new ArticleFullListFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", cat_id);
                    bundle.putString("cat_name", cat_name);
                    article_full_frag.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, article_full_frag, "ARTICLEFULL_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        more_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
                    // Opens the bookmarks screen with no arguments, also on the back stack.
                    BookmarksFragment bookmarksFragment = new BookmarksFragment();

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, bookmarksFragment, "BOOKMARKS_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        Log.d("log", "SERVER URL:" + Constants.ARTICLE_BRIEF_URL + "cat_id=" + cat_id);
        // GET request because the body is null; cat_id is appended directly to the base URL, so
        // that constant must already end in a form that accepts "cat_id=".
        JsonObjectRequest req = new JsonObjectRequest(Constants.ARTICLE_BRIEF_URL + "cat_id=" + cat_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response carries four arrays: first_row_articles,
                        // second_row_articles, mostviewd_articles and all_article_ids. Each is
                        // parsed in its own try so a failure in one still lets the others fill.
                        // An answer that comes after the view is gone (its timer cancelled) is
                        // dropped.
                        if (response != null && getView() != null) {

                            try {
                                // getJSONArray throws if the key is absent, and getJSONObject(0)
                                // throws on an empty array; either way the catch leaves idf,
                                // titlef and imagef as they were, so the check below decides
                                // whether the top row is built.
                                JSONArray response_articles = response.getJSONArray("first_row_articles");

                                JSONObject response_articles_object = response_articles.getJSONObject(0);
                                if (response_articles_object.has("message")) {
                                    result1 = false;
                                }

                                // The arrays are sized to the JSON length before the loop, so the
                                // adapter below receives exactly that many entries.
                                idf = new int[response_articles.length()];
                                titlef = new String[response_articles.length()];
                                imagef = new String[response_articles.length()];

                                for (int i = 0; i <= response_articles.length(); i++) {
                                    JSONObject field = response_articles.getJSONObject(i);
                                    idf[i] = field.getInt("id");
                                    titlef[i] = field.getString("title");
                                    imagef[i] = field.getString("image");
                                }
                            } catch (Exception e) {
                            }
                            // The top carousel and its auto-scroll start only when the row parsed
                            // to a non-empty array and its first element carried no "message" key.
                            if (imagef != null && imagef.length > 0 && result1) {
                                ArrayList<String> imgs_arraylist = new ArrayList<>();
                                ArrayList<String> title_arraylist = new ArrayList<>();
                                ArrayList<String> id_arraylist = new ArrayList<>();
                                // The adapter takes three lists of strings, so ids are turned into
                                // text; the order is kept, so list position i still pairs the same
                                // id, image and title.
                                for (int i = 0; i < imagef.length; i++) {
                                    id_arraylist.add("" + idf[i]);
                                    imgs_arraylist.add(imagef[i]);
                                    title_arraylist.add(titlef[i]);
                                }

                                pageradapter_top = new CustomPagerAdapter(getActivity(), pager_top, imgs_arraylist, title_arraylist, id_arraylist);
                                pager_top.setAdapter(pageradapter_top);
                                // The dots indicator follows pager_top, so it must be attached
                                // after the adapter is set for its dot count to match the items.
                                dots_indicator.setViewPager(pager_top);
                                pager_top.setCurrentItem(0);

                                // This is the first auto-scroll schedule on the Timer created in
                                // onActivityCreated; later arrow taps cancel and replace it.
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        pager_top.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pager_top.setCurrentItem(getNextPossibleItemIndex(1), true);
                                            }
                                        });
                                    }
                                };
                                timer.schedule(timerTask, 5000, 5000);
                            }

                            try {
                                JSONArray response_articles = response.getJSONArray("second_row_articles");

                                JSONObject response_articles_object = response_articles.getJSONObject(0);
                                if (response_articles_object.has("message")) {
                                    // As with the top row, a "message" key on the first entry
                                    // marks the second row empty, and the pager is then not
                                    // filled.
                                    result2 = false;
                                }
                                ids = new int[response_articles.length()];
                                titles = new String[response_articles.length()];
                                images = new String[response_articles.length()];
                                // The second row also carries a "paid" string per article, which
                                // is handed to its adapter as-is.
                                paid = new String[response_articles.length()];

                                for (int i = 0; i <= response_articles.length(); i++) {
                                    JSONObject field = response_articles.getJSONObject(i);
                                    ids[i] = field.getInt("id");
                                    titles[i] = field.getString("title");
                                    images[i] = field.getString("image");
                                    paid[i] = field.getString("paid");
                                }
                            } catch (Exception e) {
                            }
                            if (images != null && images.length > 0 && result2) {
                                ArrayList<String> imgs_arraylist = new ArrayList<>();
                                ArrayList<String> title_arraylist = new ArrayList<>();
                                ArrayList<String> id_arraylist = new ArrayList<>();
                                ArrayList<String> paid_arraylist = new ArrayList<>();
                                for (int i = 0; i < images.length; i++) {
                                    imgs_arraylist.add(images[i]);
                                    title_arraylist.add(titles[i]);
                                    id_arraylist.add("" + ids[i]);
                                    paid_arraylist.add("" + paid[i]);
                                }

                                // The second-row adapter is given pager_top while being set on
                                // pager_second.
                                pageradapter_second = new CustomPagerAdapterSecondRow(getActivity(), pager_top, imgs_arraylist, title_arraylist, id_arraylist,paid_arraylist);
                                pager_second.setAdapter(pageradapter_second);
                                pager_second.setCurrentItem(0);
                            }

                            try {
                                JSONArray response_articles = response.getJSONArray("mostviewd_articles");

                                // Most-viewed articles follow the same rule: a "message" key on
                                // the first entry sets result3 false and leaves pager_third
                                // without an adapter.
                                JSONObject response_articles_object = response_articles.getJSONObject(0);
                                if (response_articles_object.has("message")) {
                                    result3 = false;
                                }

                                most_id = new int[response_articles.length()];
                                most_title = new String[response_articles.length()];
                                most_image = new String[response_articles.length()];
                                for (int i = 0; i <= response_articles.length(); i++) {
                                    JSONObject field = response_articles.getJSONObject(i);
                                    most_id[i] = field.getInt("id");
                                    most_title[i] = field.getString("title");
                                    most_image[i] = field.getString("image");

                                }
                            } catch (Exception e) {
                            }
                            // This row's emptiness does not count toward the "No Articles Found"
                            // check below, which looks only at the first two rows.
                            if (most_id != null && most_id.length > 0 && result3) {
                                ArrayList<String> imgs_arraylist = new ArrayList<>();
                                ArrayList<String> title_arraylist = new ArrayList<>();
                                ArrayList<String> id_arraylist = new ArrayList<>();
                                for (int i = 0; i < most_id.length; i++) {
                                    id_arraylist.add("" + most_id[i]);
                                    title_arraylist.add(most_title[i]);
                                    imgs_arraylist.add(most_image[i]);
                                }

                                mostviewed_adapter = new CustomPagerAdapter(getActivity(), pager_third, imgs_arraylist, title_arraylist, id_arraylist);
                                pager_third.setAdapter(mostviewed_adapter);
                                mostviewed_adapter.notifyDataSetChanged();
                                pager_third.setCurrentItem(0);
                            }


                            try {
                                JSONArray response_articles = response.getJSONArray("all_article_ids");

                                // The shared list is cleared first, so it holds only this
                                // category's ids and not those from an earlier category. If the
                                // key is missing the clear never runs and the old ids stay.
                                Constants.article_id_arr.clear();
                                for (int i = 0; i <= response_articles.length(); i++) {
                                    JSONObject field = response_articles.getJSONObject(i);
                                    // Ids are stored as strings, for example 42 becomes "42",
                                    // matching the string ids handed to the adapters.
                                    Constants.article_id_arr.add("" + field.getInt("id"));
                                }
                            } catch (Exception e) {
                            }

                            // Only when both the top and second rows reported a message does the
                            // screen give up: it shows a toast and pops back to the previous entry
                            // if there is one.
                            if (!result1 && !result2) {
                                try {
                                    Toast.makeText(getActivity(), "No Articles Found", Toast.LENGTH_LONG).show();

                                    // The catch covers a fragment manager that is gone.
                                    FragmentManager fm = getFragmentManager();
                                    if (fm.getBackStackEntryCount() > 0) {
                                        fm.popBackStack();
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment has been detached, when getActivity()
                // returns null; the toast is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
        );
        // The request runs asynchronously, so the listeners and buttons set below are already in
        // place when the response is handled.
        queue.add(req);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens as a replacement on the back stack, using this fragment's current
                // manager rather than the static one.
                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    SearchFragment sf = new SearchFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.fragment_container, sf, "SEARCH_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops one entry only if the stack has any; with an empty stack the tap does
                // nothing. The catch covers getFragmentManager() returning null once detached.
                try {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    // The auto-scroll timer belongs to the view; a view made again from the back stack gets a new one.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the Timer thread would keep posting page changes every 5 seconds to the
        // pager of a destroyed view.
        timer.cancel();
    }

    /**
     * Static entry point that opens an article's detail screen, tagging it with the current static
     * category. It relies on con, activity and fragmentManager set by onActivityCreated and fails
     * if called before any instance has run it.
     */
    public static void sendData(String articleid) {
        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
            ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putString("id", articleid);
            bundle.putString("cat_id", cat_id);
            bundle.putString("cat_name", cat_name);
            articleDetailFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as sendData, except the category id and name come from the caller instead of the static
     * fields.
     */
    public static void goTobookmarDetails(String articleid, String main_cat_id, String main_cat_anme) {
        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(activity)) {
            ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putString("id", articleid);
            bundle.putString("cat_id", main_cat_id);
            bundle.putString("cat_name", main_cat_anme);
            articleDetailFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // Index of the top pager item "forward" steps away, wrapping past the end; negative results clamp to 0.
    private int getNextPossibleItemIndex(int forward) {
        int returnIndex = 0;
        try {
            // Example with 4 items: current 3 and forward 1 gives 4 % 4 = 0, which wraps to the
            // first page; current 0 and forward -1 gives -1, which clamps to 0.
            int current_item = pager_top.getCurrentItem();
            int totalItems = pager_top.getAdapter().getCount();
            returnIndex = (current_item + forward);
            if (returnIndex < 0) {
                return 0;
            }
            return Math.abs(returnIndex % totalItems);
        } catch (NullPointerException e) {
            return 0;
        }
    }

}
