/*
 * Shows the list of articles in one category, fetched from the server as JSON, and opens an
 * article or a payment prompt when a row is tapped. onCreateView sets the app locale from the
 * stored language id and inflates the layout. onActivityCreated, which relies on the view from
 * onCreateView, sets up the activity's shared toolbar and the ad area, fills the headings from the
 * fragment arguments, then builds the request URL and queues a Volley request. The response
 * listener parses the "result" array into parallel arrays indexed by list position and hands them
 * to ArticleListAdapter. The row click handler reads those same arrays and also updates the shared
 * Constants values.
 */
package fragments;

import adapter.ArticleListAdapter;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class CategoryDetailsFragment extends Fragment {

    View view;
    Toolbar toolbar;
    RequestQueue queue;
    ListView cat_lv;
    /**
     * Parallel per-article arrays: index i in each array describes the same row of cat_lv. All of
     * them are replaced on each successful response, and the click handler reads them by list
     * position.
     */
    int[] id;
    String[] title;
    String[] image;
    String[] video_count;
    String[] video_ids;
    String[] is_group;
    String[] language;
    String[] submitted_by;
    String[] paid_user;
    ImageView search_btn, back_btn, home_btn,custom_adview;
    FrameLayout menu_fl;
    Button menu_btn,menu_notif_count_tv;
    Button send_msg_btn;
    TextView cat_name_tv, cat_desc_tv,toolbar_title;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    AVLoadingIndicatorView avi;
    private AdView mAdView;
    LinearLayout advew_layout;
    Button bottom_help_iv;
    ArticleListAdapter adapter;
    /**
     * Static, so every instance of this fragment shares one detector, and each onActivityCreated
     * replaces it.
     */
    static ConnectionDetector con;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Maps the stored language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives
        // "gu", and any other id, including "5", falls back to "en". For example, id "3" yields
        // new Locale("mi").
        String sel_lang_str="en";
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            sel_lang_str="hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            sel_lang_str="mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            sel_lang_str="gu";
        }else{
            sel_lang_str="en";
        }

        // This runs before the layout is inflated, so strings resolved during inflation use the
        // chosen language. setDefault changes the JVM-wide default locale, not only this
        // fragment's.
        Locale myLocale = new Locale(sel_lang_str);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());
        view = inflater.inflate(R.layout.fragment_category_details, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the activity and is shared by other fragments. The visibility
        // changes made below stay in effect after this fragment is replaced, unless the next
        // fragment resets them.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // A new request queue is created every time the fragment's activity is created. The single
        // request below is added to it.
        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());
        MainActivity.send_google_track("Category Detail",getActivity());
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);

        // Unlike the other buttons, this one is looked up in the fragment's own layout, not in the
        // toolbar.
        menu_notif_count_tv = (Button)view.findViewById(R.id.menu_notif_count_tv);

        send_msg_btn.setVisibility(View.GONE);

        back_btn.setVisibility(View.VISIBLE);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();
        imageLoader=ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        // ImageLoader ignores every init after the first one. The shared
        // instance must be initialised before displayImage is used below.
        ImageLoader.getInstance().init(config);

        // These options are used for the custom banner image. Images are cached in memory and on
        // disk, and RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment homeFragment = new HomeFragment();

                // A NullPointerException raised while building or committing the transaction is
                // swallowed, so in that case the tap simply does nothing.
                try {
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (NullPointerException e) {
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling, which pops the back stack entry added
                // when this fragment was shown by a transaction with addToBackStack.
                try {
                    getActivity().onBackPressed();
                } catch (NullPointerException e) {
                }
            }
        });

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        advew_layout=(LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        bottom_help_iv =(Button)view.findViewById(R.id.bottom_help_iv);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);
        // Three ad modes come from preferences. "Yes" loads a Google ad into mAdView. "Custom"
        // shows a randomly chosen banner from a stored JSON array. Any other value hides mAdView.
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            try {
                // The stored banner list is parsed again on every visit. If the stored string is
                // not a valid JSON array, the catch below leaves both ad views as the layout
                // defines them.
                JSONArray arr = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                // An empty stored array picks index 0, and getJSONObject then throws the
                // JSONException caught below, so no banner is shown.
                final JSONObject banner_obj = arr.getJSONObject(new Random().nextInt(Math.max(arr.length(), 1)));
                // A banner object that has a "status" key is skipped, and both views keep their
                // layout visibility. Otherwise the custom image replaces the Google ad.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A banner URL of "NA" makes the banner tappable but gives it no
                                // action. Any other URL is passed with the banner id to
                                // MainActivity.offer_click. A missing key only logs its
                                // JSONException.
                                if(!banner_obj.getString("custom_banner_url").equals("NA")){
                                    try {
                                        MainActivity.offer_click(banner_obj.getString("custom_banner_id"),"banner",banner_obj.getString("custom_banner_url"));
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
        }else{
            mAdView.setVisibility(View.GONE);
        }
        bottom_help_iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.play_video("help");
            }
        });

        cat_name_tv = (TextView) view.findViewById(R.id.cat_name_tv);
        cat_desc_tv = (TextView) view.findViewById(R.id.cat_desc_tv);
        cat_lv = (ListView) view.findViewById(R.id.cat_lv);
        // Clears the shared article id string before this category is loaded.
        Constants.article_ids="";
        // The arguments are expected to carry main_cat_name, cat_name, description and cat_id. The
        // title is cleared when main_cat_name is empty and shown otherwise.
        if (getArguments() != null) {
            if(getArguments().getString("main_cat_name").length()>0){
                toolbar_title.setText(getArguments().getString("main_cat_name"));
            }else{
                toolbar_title.setText("");
            }
            toolbar_title.setVisibility(View.VISIBLE);
            cat_name_tv.setText(getArguments().getString("cat_name"));
            cat_desc_tv.setText(getArguments().getString("description"));
        }
        String cat_article_url = null;
        // Home categories 4 and 5 omit main_cat_id from the query. For example, with
        // home_clicked_cat 2, cat_id "7" and lang id "1", the URL is CAT_ARTICLE_URL followed by
        // "cat_id=7&main_cat_id=2&lang_id=1".
        if(Constants.home_clicked_cat==4||Constants.home_clicked_cat==5) {
            cat_article_url=Constants.CAT_ARTICLE_URL + "cat_id=" + getArguments().getString("cat_id")+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        }else{
            cat_article_url=Constants.CAT_ARTICLE_URL + "cat_id=" + getArguments().getString("cat_id")+"&main_cat_id="+Constants.home_clicked_cat+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        }

        // user_id is appended only for a logged-in user, so anonymous requests carry no user
        // parameter.
        if (prefs.getInstance(getActivity()).is_logged_in()) {
            cat_article_url += "&user_id=" + prefs.getInstance(getActivity()).get_user_id();
        }
        Random r = new Random();
        // nextInt(17) returns 0 to 16, so random_int falls between 28 and 44 inclusive. Appending
        // it as randnum makes consecutive request URLs usually differ.
        int random_int = r.nextInt(45 - 28) + 28;
        cat_article_url += "&randnum="+random_int;
        Log.d("log","SERVER URL:"+cat_article_url);
        // Passing a null body to this JsonObjectRequest constructor makes Volley send a GET.
        // Volley delivers both listeners on the main thread, so they can update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                cat_article_url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A response that arrives after the fragment is detached is ignored
                        // entirely, including hiding the spinner.
                        if (response != null && getActivity() != null) {

                            // The loading spinner is hidden here and in the error listener.
                            avi.setVisibility(View.GONE);
                            try {
                                JSONArray arr_obj = response.getJSONArray("result");
                                JSONObject first_obj = arr_obj.getJSONObject(0);
                                // The server reports a problem as a first element carrying an
                                // "error" key. The message is shown as a toast, and id becomes an
                                // empty array so the list below is not rebuilt.
                                if (first_obj.has("error")) {
                                    id = new int[0];
                                    Toast.makeText(getActivity(), first_obj.getString("error"), Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray jsonArray = response.getJSONArray("result");
                                    Log.d("log","cat error:"+jsonArray);
                                    // Every array is sized to the result length before the loop
                                    // fills it. article_id_arr is emptied and then refilled only
                                    // with positive ids, as strings. For example, ids 12, 0, 5
                                    // leave it holding "12" and "5".
                                    id = new int[jsonArray.length()];
                                    title = new String[jsonArray.length()];
                                    image = new String[jsonArray.length()];
                                    language = new String[jsonArray.length()];
                                    is_group = new String[jsonArray.length()];
                                    video_count = new String[jsonArray.length()];
                                    video_ids = new String[jsonArray.length()];
                                    submitted_by = new String[jsonArray.length()];
                                    paid_user = new String[jsonArray.length()];
                                    Constants.article_id_arr.clear();
                                    // Each row needs every key read below. A missing key throws
                                    // out of the loop, but id is already sized by then, so the
                                    // list is still built with the remaining slots left as 0 or
                                    // null.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject json = jsonArray.getJSONObject(i);
                                        id[i] = json.getInt("id");
                                        if(id[i]>0){
                                            Constants.article_id_arr.add(id[i]+"");
                                        }
                                        title[i] = json.getString("title");
                                        image[i] = json.getString("image");
                                        language[i] = json.getString("language");
                                        is_group[i] = json.getString("is_group");
                                        video_count[i] = json.getString("video_count");
                                        video_ids[i] = json.getString("video_ids");
                                        paid_user[i] = json.getString("paid");
                                        // Every row gets "NA" as its submitter. The "paid" field
                                        // goes into paid_user, which the click handler reads.
                                        submitted_by[i] = "NA";
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("log","cat error:"+e.getMessage());
                            }
                            // Runs after the try block even when parsing threw, so a failure
                            // before id was assigned leaves it null here (or keeps the previous
                            // load's array). An empty "result" array makes getJSONObject(0) throw
                            // before id is set, and the list is then not built.
                            if (id != null && id.length > 0) {
                                // The adapter receives every array except video_ids and paid_user.
                                // Those two stay on the fragment and are read only when a row is
                                // tapped.
                                adapter = new ArticleListAdapter(getActivity(), id, title, image, language, is_group, video_count, submitted_by);
                                cat_lv.setAdapter(adapter);
                                utils_2.setListViewHeightBasedOnChildren(cat_lv);
                                adapter.notifyDataSetInvalidated();
                                // The listener's own id parameter shadows the field, which is why
                                // the article id is read through CategoryDetailsFragment.this.id
                                // further down.
                                cat_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Both connectivity checks must pass before any navigation
                                        // or dialog. Otherwise only the no-internet toast is
                                        // shown.
                                        if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                                            // Only the exact value "paid" counts as paid content.
                                            // When get_show_pricing is "no", an information dialog
                                            // with no payment path is shown; otherwise a dialog
                                            // offers to open PaymentFragment.
                                            if (paid_user[position].equals("paid")) {
                                                if(prefs.getInstance(getActivity()).get_show_pricing().equals("no")){
                                                    final Dialog dialog = new Dialog(getActivity());
                                                    dialog.setContentView(R.layout.sorry_alert_dialog);
                                                    dialog.setTitle("Title...");
                                                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                                    ImageView alert_iv = (ImageView) dialog.findViewById(R.id.alert_iv);
                                                    // Picks the dialog image by language id. Ids other
                                                    // than 2 to 5 leave whatever image the
                                                    // sorry_alert_dialog layout defines.
                                                    if(prefs.getInstance(getActivity()).get_user_lang_id().equals("5")){
                                                        alert_iv.setImageDrawable(getResources().getDrawable(R.drawable.sorry_img_eng));
                                                    }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
                                                        alert_iv.setImageDrawable(getResources().getDrawable(R.drawable.sorry_img_guj));
                                                    }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
                                                        alert_iv.setImageDrawable(getResources().getDrawable(R.drawable.sorry_img_marathi));
                                                    }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
                                                        alert_iv.setImageDrawable(getResources().getDrawable(R.drawable.sorry_img_hindi));
                                                    }

                                                    TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
                                                    // With cancel hidden, ok is the only button that
                                                    // closes this dialog. The cancel listener attached
                                                    // after show() has no visible button to receive it.
                                                    cancel_btn.setVisibility(View.GONE);
                                                    TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
                                                    ok_btn.setText(R.string.see_all_learning_alert_ok);

                                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    dialog.show();
                                                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                }else{
                                                    final Dialog dialog = new Dialog(getActivity());
                                                    dialog.setContentView(R.layout.alert_popup);
                                                    dialog.setTitle("Title...");
                                                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                                    TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
                                                    title_tv.setText(R.string.see_all_learning);

                                                    TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
                                                    cancel_btn.setVisibility(View.VISIBLE);
                                                    TextView ok_btn = (TextView) dialog.findViewById(R.id.ok_btn);
                                                    ok_btn.setText(R.string.see_all_learning_alert_ok);

                                                    ok_btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // The dialog is dismissed before the transaction, so
                                                            // it does not stay open above PaymentFragment.
                                                            dialog.dismiss();
                                                            PaymentFragment paymentFragment = new PaymentFragment();

                                                            FragmentManager manager = getFragmentManager();
                                                            FragmentTransaction transaction = manager.beginTransaction();
                                                            transaction.replace(R.id.fragment_container, paymentFragment, "PAYMENT_FRAG");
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
                                            } else {
                                                // The article screen receives the tapped row's id
                                                // and video_ids, plus this fragment's cat_id and
                                                // cat_name, all as strings.
                                                ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                                                Bundle arg = new Bundle();
                                                arg.putString("id", CategoryDetailsFragment.this.id[position]+"");
                                                arg.putString("cat_id", getArguments().getString("cat_id"));
                                                arg.putString("cat_name", getArguments().getString("cat_name"));
                                                arg.putString("video_ids", video_ids[position]);
                                                articleDetailFragment.setArguments(arg);

                                                FragmentManager manager = getFragmentManager();
                                                FragmentTransaction transaction = manager.beginTransaction();
                                                transaction.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            }
                                        }else{
                                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner is hidden even if the fragment is detached. The toast needs
                        // an attached activity, so it is shown only then.
                        avi.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Nothing is sent until the request is added here. Its listeners run later, after
        // onActivityCreated has returned.
        queue.add(jsonObjectRequest);
    }
}
