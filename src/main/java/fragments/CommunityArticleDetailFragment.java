/*
 * Shows one community article at a time, taken from parallel arrays passed in the fragment
 * arguments, with next and previous buttons, a like star and an ad banner. onCreateView applies
 * the stored language to the app resources, then inflates the layout. onActivityCreated sets up
 * the toolbar, request queue, image loader and ad, reads the arguments and calls show_artilcle. A
 * like click stores the new state in prefs and calls add_like; its response updates the count and
 * triggers refresh_data, which reloads the category into the same static arrays. Those static
 * fields let the static request methods reach the queue, activity, category and like count view;
 * onDestroyView stops the queue.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

public class CommunityArticleDetailFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated looks up the article views in it, so
     * it must be set before that runs.
     */
    View view;
    TextView title_txt, article_tv, toolbar_title, submitted_by_tv, article_title_tv;
    AdRequest adRequest;
    private AdView mAdView;
    Button menu_btn, send_msg_btn;
    ImageLoader imageLoader;
    Toolbar toolbar;
    ImageView home_btn, back_btn, search_btn, next_btn, prev_btn, like_iv, custom_adview;
    /**
     * Static so the response listener in add_like, which runs without an instance, can write the
     * server's like count to it.
     */
    static TextView likes_tv;
    /**
     * Index of the first article shown, read from the "position" argument; show_artilcle takes its
     * own index after that.
     */
    int position;
    AVLoadingIndicatorView avi;
    LinearLayout advew_layout;
    FrameLayout menu_fl;
    /**
     * Parallel arrays: element i of each belongs to the same article. They are filled from the
     * arguments and later replaced by refresh_data.
     */
    static String[] article_title_arr, article_arr, submitted_by_ar, likes_ar;
    /**
     * Article ids for the same indices, used both as keys for the stored like state and as the id
     * in the like request.
     */
    static int[] article_id_arr;
    /**
     * Shared by add_like and refresh_data; each onActivityCreated replaces it with a new queue.
     */
    static RequestQueue queue;
    DisplayImageOptions options;
    static String cat_id;
    /**
     * Kept for the static methods, which use it for prefs, toasts and going back.
     */
    static Activity activity;

    public CommunityArticleDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks a language code from the stored language id: "2" gives "hi", "3" gives "mi", "4"
        // gives "gu", and any other value gives "en".
        String language;
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {//hindi
            language = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            language = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {//gujarati
            language = "gu";
        }else{
            language="en";
        }
        // Sets both the JVM default locale and the base context's resource configuration before
        // inflating, so layout strings and later getString calls resolve in the chosen language.
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(
                config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_community_article_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the activity layout, not this fragment, so its buttons are shared
        // with other screens; each one is shown or hidden explicitly below.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        // A new Volley queue is made each time the activity is created and kept in the static
        // field, which replaces the previous one; onDestroyView stops it.
        queue = Volley.newRequestQueue(getActivity());

        MainActivity.send_google_track("Community Article Detail", getActivity());

        activity = getActivity();
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);

        // Banner images are cached in memory and on disk and decoded as RGB_565, two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        home_btn = toolbar.findViewById(R.id.home_btn);
        search_btn = toolbar.findViewById(R.id.search_btn);
        menu_fl = toolbar.findViewById(R.id.menu_fl);
        menu_btn = toolbar.findViewById(R.id.menu_btn);
        back_btn = toolbar.findViewById(R.id.back_btn);
        send_msg_btn = toolbar.findViewById(R.id.send_msg_btn);

        // Only the back and home buttons stay visible on this screen.
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);

        MainActivity.hide_notf_count();

        // Home replaces whatever is in fragment_container and adds the transaction to the back
        // stack, so pressing back returns here.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeFragment content_frag;

                content_frag = new HomeFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, content_frag, "HOME_FRAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        avi = view.findViewById(R.id.avi);
        avi.setVisibility(View.GONE);
        article_tv = view.findViewById(R.id.article_tv);
        advew_layout = view.findViewById(R.id.advew_layout);
        mAdView = view.findViewById(R.id.adView);
        title_txt = view.findViewById(R.id.title_txt);
        next_btn = view.findViewById(R.id.next_btn);
        prev_btn = view.findViewById(R.id.prev_btn);
        submitted_by_tv = view.findViewById(R.id.submitted_by_tv);
        article_title_tv = view.findViewById(R.id.article_title_tv);
        like_iv = view.findViewById(R.id.like_iv);
        likes_tv = view.findViewById(R.id.likes_tv);
        custom_adview = view.findViewById(R.id.custom_adview);

        // The stored ad status chooses the banner: "Yes" loads an AdMob banner, "Custom" shows one
        // of the stored custom banners, and any other value hides the AdMob view.
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            try {
                // Throws JSONException if the stored banner list isn't valid JSON. An empty array
                // gives index 0, whose JSONException this catch also takes.
                final JSONArray custom_banner_arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random rand = new Random();
                // Picks a random banner: with 3 banners, nextInt(3) gives 0, 1 or 2. Math.max
                // keeps the bound at least 1, because nextInt throws on 0.
                final JSONObject banner_obj = custom_banner_arr.getJSONObject(rand.nextInt(Math.max(custom_banner_arr.length(), 1)));

                // A banner object holding a "status" key is not shown, and neither ad view's
                // visibility is changed here in that case.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);

                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A url of "NA" makes a click do nothing; otherwise the banner id,
                                // the type "banner" and the url go to MainActivity.offer_click.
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


        // Without arguments, nothing is drawn and the static arrays keep whatever values they
        // already hold.
        if (getArguments() != null) {
            toolbar_title.setText(getArguments().getString("cat_name"));

            // show_artilcle indexes every array with this position, so all five arrays need at
            // least position + 1 entries.
            position = getArguments().getInt("position");
            cat_id = getArguments().getString("cat_id");
            article_title_arr = getArguments().getStringArray("article_title_arr");
            article_id_arr = getArguments().getIntArray("article_id_arr");
            article_arr = getArguments().getStringArray("article_arr");
            submitted_by_ar = getArguments().getStringArray("submitted_by");
            likes_ar = getArguments().getStringArray("likes");
            Log.d("log", "article array:" + article_arr.length);
            show_artilcle(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared queue when the view goes away; the next onActivityCreated creates a
        // fresh one.
        queue.stop();
    }

    /**
     * Fills the views for one index and rebinds the next, previous and like handlers to that
     * index. Each navigation click calls it again with position plus or minus one, so the screen
     * steps through the arrays without a new fragment.
     */
    public void show_artilcle(final int position) {
        Log.d("log", "next prev position:" + position);
        article_title_tv.setText(article_title_arr[position]);
        article_tv.setText("");
        title_txt.setText(article_title_arr[position]);
        // The article body is HTML and is rendered as styled text rather than shown raw.
        article_tv.setText(Html.fromHtml(article_arr[position]));
        submitted_by_tv.setText(getResources().getString(R.string.submited_by) + " " + submitted_by_ar[position]);

        // Next is shown only if index position + 1 exists and holds a non-null body. At the last
        // index, for example position 4 of 5 entries, reading index 5 throws
        // ArrayIndexOutOfBoundsException and the catch hides the button.
        try {
            if (article_arr[position + 1] != null) {
                next_btn.setVisibility(View.VISIBLE);

                next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show_artilcle(position + 1);
                    }
                });


            } else {
                next_btn.setVisibility(View.GONE);
            }
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            next_btn.setVisibility(View.GONE);
        }

        try {

            // The same check going backwards: at position 0, reading index -1 throws and the catch
            // hides the previous button.
            if (article_arr[position - 1] != null) {
                prev_btn.setVisibility(View.VISIBLE);

                prev_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show_artilcle(position - 1);
                    }
                });


            } else {
                prev_btn.setVisibility(View.GONE);
            }
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            prev_btn.setVisibility(View.GONE);
        }

        // The star is only set for logged-in users; otherwise the icon keeps whatever image it
        // last had.
        if (prefs.getInstance(activity).is_logged_in()) {
            if (prefs.getInstance(activity).is_read_liked("" + article_id_arr[position]).equals("yes")) {
                like_iv.setImageResource(R.drawable.ico_star_selected_white);
            } else {
                like_iv.setImageResource(R.drawable.ico_star);
            }
        }
        // Read once per call, so likes_ar entries must be numeric strings or NumberFormatException
        // escapes. This count is written to likes_tv at the end of the method, and add_like's
        // response can overwrite it later.
        final int likes = Integer.parseInt(likes_ar[position]);
        like_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in click flips the stored like for this article between "yes" and "no",
                // swaps the star at once, then sends the new state to the server; the icon does
                // not wait for the response.
                if (prefs.getInstance(activity).is_logged_in()) {
                    if (prefs.getInstance(getActivity()).is_read_liked("" + article_id_arr[position]).equals("yes")) {
                        like_iv.setImageResource(R.drawable.ico_star);
                        prefs.getInstance(getActivity()).like_read("" + article_id_arr[position], "no");
                        add_like("" + article_id_arr[position], "no");
                    } else {
                        like_iv.setImageResource(R.drawable.ico_star_selected_white);
                        prefs.getInstance(getActivity()).like_read("" + article_id_arr[position], "yes");
                        add_like("" + article_id_arr[position], "yes");
                    }
                } else {
                    // Logged-out users get a sign-in prompt instead: OK closes it and opens
                    // SigninFragment on the back stack, Cancel only closes it.
                    final Dialog dialog = new Dialog(activity);//dialog init
                    dialog.setContentView(R.layout.alert_popup);//set xml
                    dialog.setTitle("Title...");//set title
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//expand width
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    //now customise xml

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
                            SigninFragment content_frag;

                            content_frag = new SigninFragment();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.fragment_container, content_frag, "SIGN_IN_FRAG");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    });

                    dialog.show();

                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        });


        likes_tv.setText("" + likes);
    }


    /**
     * Sends a like or unlike for article c_id as query parameters appended to ADD_LIKES_URL,
     * together with the user's language id; action is the "yes" or "no" chosen by the click
     * handler.
     */
    public static void add_like(String c_id, String action) {

        String url = Constants.ADD_LIKES_URL + "id=" + c_id + "&action=" + action + "&lang_id=" + prefs.getInstance(activity).get_user_lang_id();

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Expects a "result" array whose first object carries "likes"; that count
                        // replaces likes_tv, then refresh_data reloads the list so likes_ar
                        // matches the server. A parse failure is dropped in the catch, and network
                        // errors have an empty handler.
                        if (response != null) {
                            try {
                                JSONArray json_ar = response.getJSONArray("result");
                                JSONObject json = json_ar.getJSONObject(0);
                                likes_tv.setText(json.getString("likes"));
                                refresh_data();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Uses the static queue, so onActivityCreated must have run first.
        queue.add(jsObjRequest);
    }


    /**
     * Reloads the article list for the stored cat_id and rebuilds the static arrays. It does not
     * redraw anything; the new titles, bodies and counts appear at the next show_artilcle call.
     */
    public static void refresh_data() {
        String url = Constants.COMMUNITY_ARTICLE_LIST + "cat_id=" + cat_id + "&lang_id=" + prefs.getInstance(activity).get_user_lang_id();

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONArray json_result_arr = response.getJSONArray("result");
                                JSONObject js = json_result_arr.getJSONObject(0);
                                // When the first result object carries "error", the id array is
                                // emptied, the message is shown as a toast and the activity goes
                                // back.
                                if (js.has("error")) {//if array has error object
                                    article_id_arr = new int[0];
                                    Toast.makeText(activity, js.getString("error"), Toast.LENGTH_LONG).show();
                                    activity.onBackPressed();
                                } else {

                                    // The local name hides the static field, so the static one
                                    // is written through the class name below. All five arrays get
                                    // the same length, so one index lines them up across title,
                                    // body, author, likes and id.
                                    JSONArray article_arr = response.getJSONArray("result");
                                    article_id_arr = new int[article_arr.length()];
                                    article_title_arr = new String[article_arr.length()];
                                    CommunityArticleDetailFragment.article_arr = new String[article_arr.length()];
                                    submitted_by_ar = new String[article_arr.length()];
                                    likes_ar = new String[article_arr.length()];
                                    // Each element supplies id, title, article, submitted_by and
                                    // likes. A missing key throws JSONException, which the catch
                                    // below drops, so entries from that index onward keep their
                                    // default values, 0 or null.
                                    for (int i = 0; i < article_arr.length(); i++) {
                                        JSONObject js1 = article_arr.getJSONObject(i);
                                        article_id_arr[i] = js1.getInt("id");
                                        article_title_arr[i] = js1.getString("title");
                                        CommunityArticleDetailFragment.article_arr[i] = js1.getString("article");
                                        submitted_by_ar[i] = js1.getString("submitted_by");
                                        likes_ar[i] = js1.getString("likes");
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        queue.add(jsObjRequest);
    }
}
