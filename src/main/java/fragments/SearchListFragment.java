/*
 * Shows the results of a search passed in through the fragment arguments, split into a grid of
 * categories and a list of articles. onCreateView applies the user's stored language to the app
 * resources and inflates the layout into the view field, which onActivityCreated then relies on.
 * onActivityCreated sets up the activity's shared toolbar and the banner area, builds the search
 * URL and sends one Volley GET request. The response fills two groups of parallel arrays, one for
 * categories and one for articles, that the adapters and click handlers read by position. Each
 * click replaces the fragment container with a screen chosen from Constants.home_clicked_cat and
 * the item's data, and adds the change to the back stack.
 */
package fragments;

import adapter.ArticleListAdapter;
import adapter.SearchListAdapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.MyGridView;
import utils.utils_2;

public class SearchListFragment extends Fragment {
    /**
     * These toolbar views belong to the activity, not to this layout, so the visibility set below
     * stays in place for whatever screen comes next until that screen changes it.
     */
    ImageView home_btn,search_btn,back_btn,custom_adview;
    Button menu_btn,send_msg_btn,bottom_help_iv;
    FrameLayout menu_fl;
    TextView cat_label,art_label;
    Toolbar toolbar;
    TextView toolbar_title;
    /**
     * Both statics are shared by every instance and are replaced each time onActivityCreated runs,
     * so the last instance created owns them.
     */
    static ConnectionDetector con;
    static RequestQueue queue;
    View view;
    ScrollView sv;
    SearchListAdapter cat_adapter;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    AVLoadingIndicatorView avi;
    MyGridView list_gv;
    ListView listview;
    /**
     * The category arrays are parallel: index i in each one describes the same grid cell, and the
     * grid click handler reads them by the clicked position.
     */
    int[] cat_id_ar;
    String[] cat_name_ar,cat_image_ar,csub_exists,description,cat_parent_id_ar;
    ArticleListAdapter article_adapter;
    /**
     * The article arrays are parallel in the same way. is_group and video_count are filled with
     * blanks, and art_text_ar and likes are only passed on to the community detail screen.
     */
    int[] art_id_ar;
    String[] art_name_ar,art_image_ar,art_text_ar,language,is_group,video_count,submitted_by,likes;
    LinearLayout advew_layout;
    private AdView mAdView;

    /**
     * These are copied from the arguments in onActivityCreated and passed on unchanged in the
     * bundles of the next screens as cat_id, cat_name, main_cat_id or main_cat_name.
     */
    String search_text,cat_id,cat_name;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Maps the stored language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives
        // "gu", and any other value, including an unknown one, falls back to "en".
        String languageToLoad  = "";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            languageToLoad  = "hi";
        }
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            languageToLoad  = "mi";
        }
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            languageToLoad  = "gu";
        }
        else
            languageToLoad  = "en";
        Locale locale = new Locale(languageToLoad);
        // setDefault changes the JVM-wide default locale. This affects locale-sensitive formatting
        // in the whole process, not only this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the base context's resources before inflating lets the layout's strings and
        // later getString calls resolve in the chosen language. If inflation came first, the
        // layout would keep the previous language.
        getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view= inflater.inflate(R.layout.fragment_search_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new request queue is created on every call, so each time the view is built, the old
        // static queue is replaced.
        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());
        MainActivity.send_google_track("Search Result",getActivity());
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        // Universal Image Loader keeps one global instance. A second init while it is already set
        // up is ignored with a warning, so a repeat visit keeps the first configuration.
        ImageLoader.getInstance().init(config);
        // Images are cached in memory and on disk and rotated by their EXIF data. RGB_565 uses 2
        // bytes per pixel instead of 4, which halves bitmap memory at the cost of alpha.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        toolbar =(Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("");
        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button)toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);
        send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
        search_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.VISIBLE);
        back_btn.setVisibility(View.GONE);
        menu_btn.setVisibility(View.VISIBLE);
        menu_fl.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.GONE);
        advew_layout=(LinearLayout)view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        custom_adview=(ImageView)view.findViewById(R.id.custom_adview);
        // The stored ad status selects one of three paths: "Yes" loads an AdMob banner, "Custom"
        // shows a banner picked from a stored JSON list, and any other value hides the AdMob view.
        if(prefs.getInstance(getActivity()).get_admob_status().equals("Yes")){
            MobileAds.initialize(getActivity(),prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else if(prefs.getInstance(getActivity()).get_admob_status().equals("Custom")){
            try {
                // The stored string must parse as a JSON array. A parse error lands in the catch
                // below, so no custom banner is shown and the AdMob view keeps its layout
                // visibility.
                JSONArray banner_arr=new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random r = new Random();
                // Picks an index from 0 to length-1 with equal odds. For example, with 3 banners
                // it returns 0, 1 or 2. An empty array gives 0, whose getJSONObject throws the
                // JSONException caught below.
                int arr_position = r.nextInt(Math.max(banner_arr.length() - 0, 1)) + 0;
                final JSONObject banner_obj=banner_arr.getJSONObject(arr_position);
                // An entry that has a "status" key is skipped, so nothing is shown in the banner
                // area for it.
                if(!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // A click is forwarded to MainActivity.offer_click with the banner
                                // id, the type "banner" and the URL, but only when the URL is not
                                // the literal "NA".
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
        }
        else
            mAdView.setVisibility(View.GONE);
        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        list_gv=(MyGridView) view.findViewById(R.id.list_gv);
        listview=(ListView) view.findViewById(R.id.listview);
        cat_label=(TextView)view.findViewById(R.id.cat_label);
        art_label=(TextView)view.findViewById(R.id.art_label);
        sv=(ScrollView)view.findViewById(R.id.sv);
        bottom_help_iv=(Button)view.findViewById(R.id.bottom_help_iv);
        // Starts the combined grid and list at the top, since both sit inside one ScrollView.
        sv.smoothScrollTo(0,0);
        // With no arguments, cat_id, search_text and cat_name stay null. null cat_id is written
        // into the URL as the text "null".
        if(getArguments()!=null){
            cat_id=getArguments().getString("cat_id");
            search_text=getArguments().getString("search_text");
            cat_name=getArguments().getString("cat_name");
        }
        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help is played only when the stored audio help string is non-empty.
                if(prefs.getInstance(getActivity()).get_audio_help(getActivity()).length()>0){
                     MainActivity.play_video("help");
                }
            }
        });

        String url="";
        // A "page_name" of "more" selects the MORE search endpoint. Any other value, or none, uses
        // the normal search endpoint.
        if(getArguments().getString("page_name")!=null && getArguments().getString("page_name").equals("more")){
            url=Constants.MORE_SEARCH_URL;
        }
        else
            url=Constants.SEARCH_URL;
        // When home_clicked_cat is 4 or 5, the search text is trimmed before encoding, so "  rice
        // " is sent as "rice". Otherwise surrounding spaces are sent as "+" signs.
        if(Constants.home_clicked_cat ==4||Constants.home_clicked_cat ==5){
            search_text=search_text.trim();
            try {
                // The parameters are appended directly after the base URL with no separator of
                // their own. Only the search text is URL-encoded, so "soil test" becomes
                // "soil+test", while cat_id and the language id go in raw.
                url += "cat_id=" + cat_id + "&text=" + URLEncoder.encode(search_text, "UTF-8")+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                // If it did, the request would be built with a null URL.
                url=null;
            }
        }
        else{
            try {
                url += "cat_id=" + cat_id + "&text=" + URLEncoder.encode(search_text, "UTF-8") + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url=null;
            }
        }
        Log.d("log","SERVER URL:"+url);
        // Passing a null body makes Volley send this as a GET. Volley delivers both listeners on
        // the main thread, so they can touch views directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // The activity is null when the fragment was detached before the reply arrived. In
                // that case all view work is skipped, including hiding the spinner.
                if(result!=null && getActivity() != null) {
                    avi.hide();
                    try {
                        JSONArray json_arr = result.getJSONArray("categories");
                        // The server marks an empty category section by putting a "message" key in
                        // the first element. A missing or empty "categories" array throws here
                        // instead, and the catch leaves cat_id_ar and the visibilities unchanged.
                        if (json_arr.getJSONObject(0).has("message")) {
                            cat_id_ar = new int[0];
                            cat_label.setVisibility(View.GONE);
                            list_gv.setVisibility(View.GONE);
                        } else {
                            cat_label.setVisibility(View.VISIBLE);
                            list_gv.setVisibility(View.VISIBLE);
                            // All six arrays are sized from the same length before the loop,
                            // keeping the parallel indexes aligned.
                            cat_id_ar = new int[json_arr.length()];
                            cat_parent_id_ar = new String[json_arr.length()];
                            cat_name_ar = new String[json_arr.length()];
                            cat_image_ar = new String[json_arr.length()];
                            csub_exists = new String[json_arr.length()];
                            description = new String[json_arr.length()];
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject jObj = null;
                                jObj = json_arr.getJSONObject(i);
                                cat_id_ar[i] = jObj.getInt("id");
                                cat_parent_id_ar[i] = jObj.getString("parent_id");
                                cat_name_ar[i] = jObj.getString("name");
                                cat_image_ar[i] = jObj.getString("image");
                                csub_exists[i] = jObj.getString("sub_exists");
                                description[i] = jObj.getString("description");
                            }
                        }
                    } catch (Exception ex) {

                    }
                    try {
                        JSONArray json_arr = result.getJSONArray("articles");
                        // Articles use the same empty marker as categories: an element 0 with
                        // "message" means no articles.
                        if (json_arr.getJSONObject(0).has("message")) {
                            art_id_ar = new int[0];
                            listview.setVisibility(View.GONE);
                            art_label.setVisibility(View.GONE);
                        } else {
                            listview.setVisibility(View.VISIBLE);
                            art_label.setVisibility(View.VISIBLE);
                            art_id_ar = new int[json_arr.length()];
                            art_name_ar = new String[json_arr.length()];
                            art_image_ar = new String[json_arr.length()];
                            art_text_ar = new String[json_arr.length()];
                            language = new String[json_arr.length()];
                            is_group = new String[json_arr.length()];
                            video_count = new String[json_arr.length()];
                            submitted_by = new String[json_arr.length()];
                            likes = new String[json_arr.length()];
                            // The shared id list is cleared first, so it ends up holding only this
                            // result's article ids, in display order.
                            Constants.article_id_arr.clear();
                            for (int i = 0; i < json_arr.length(); i++) {
                                JSONObject jObj = null;
                                jObj = json_arr.getJSONObject(i);
                                art_id_ar[i] = jObj.getInt("id");
                                art_name_ar[i] = jObj.getString("title");
                                art_text_ar[i] = jObj.getString("text");
                                language[i] = jObj.getString("language");
                                if (!jObj.getString("image").equals("")) {
                                    art_image_ar[i] = jObj.getString("image");
                                } else
                                    art_image_ar[i] = "";
                                // The adapter expects these arrays, but the search reply does not
                                // fill them, so each entry gets an empty string.
                                is_group[i] = "";
                                video_count[i] = "";
                                submitted_by[i] = jObj.getString("submitted_by");
                                likes[i] = jObj.getString("likes");
                                Constants.article_id_arr.add("" + jObj.getInt("id"));
                                // Each id is appended with a trailing comma, so ids 12 and 15 add
                                // "12,15," to the shared string.
                                Constants.article_ids += jObj.getInt("id") + ",";
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // When neither section has items, for example when both replies carry
                    // "message", the user sees a toast and is sent back. The two blocks below then
                    // do nothing because both lengths are zero.
                    if ((cat_id_ar == null || cat_id_ar.length == 0) && (art_id_ar == null || art_id_ar.length == 0)) {
                        Toast.makeText(getActivity(), getString(R.string.no_items_found), Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();

                    }
                    if (cat_id_ar != null && cat_id_ar.length > 0) {
                        // The grid adapter receives only ids, names and images. Parent id,
                        // sub_exists and description stay here for click routing.
                        cat_adapter = new SearchListAdapter(getActivity(), cat_id_ar, cat_name_ar, cat_image_ar);
                        list_gv.setAdapter(cat_adapter);
                        cat_adapter.notifyDataSetChanged();
                        list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Routing by clicked category: with sub_exists "yes", a category
                                // with home_clicked_cat 1 and parent "64" opens
                                // CatCommunityPicFragment, and any other opens CategoiesFragment.
                                // Without it, parent "64" opens GalleryFragment and parent "63"
                                // opens CommunityArticleListFragment, both only when
                                // home_clicked_cat is 1, and every other case opens
                                // CategoryDetailsFragment.
                                if (csub_exists[position].equals("yes")) {
                                    if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("64")) {
                                        CatCommunityPicFragment cat_pic_fragment = new CatCommunityPicFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle data = new Bundle();
                                        data.putString("cat_id", "" + cat_id_ar[position]);
                                        data.putString("cat_name", cat_name_ar[position]);
                                        data.putString("from_sub", "yes");
                                        data.putString("main_cat_name", cat_name);
                                        data.putString("main_cat_id", cat_id);
                                        cat_pic_fragment.setArguments(data);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, cat_pic_fragment, "CAT_COMMUNITY_PIC_FRAG");
                                        // Adding the change to the back stack lets Back return to
                                        // this result screen. Returning rebuilds the view, so
                                        // onActivityCreated runs again and repeats the search
                                        // request.
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    } else {
                                        CategoiesFragment cat_fragment = new CategoiesFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle data = new Bundle();
                                        data.putString("cat_id", "" + cat_id_ar[position]);
                                        data.putString("cat_name", cat_name_ar[position]);
                                        data.putString("from_sub", "yes");
                                        data.putString("main_cat_name", cat_name);
                                        data.putString("main_cat_id", cat_id);
                                        cat_fragment.setArguments(data);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, cat_fragment, "SUB_CATEGORIES_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                } else {
                                    Log.d("log", "clicked ids:"+ Constants.home_clicked_cat +"," + cat_id_ar[position]);
                                    if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("64")) {
                                        GalleryFragment gallery_fragment = new GalleryFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle data = new Bundle();
                                        data.putString("cat_id", "" + cat_id_ar[position]);
                                        data.putString("cat_name", cat_name_ar[position]);
                                        // The gallery gets no from_sub or main_cat_id, unlike the
                                        // sub-category screens above.
                                        data.putString("main_cat_name", cat_name);
                                        gallery_fragment.setArguments(data);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, gallery_fragment, "GALLERY_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    } else if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("63")) {
                                        CommunityArticleListFragment fragment = new CommunityArticleListFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle data = new Bundle();
                                        data.putString("cat_id", "" + cat_id_ar[position]);
                                        data.putString("cat_name", cat_name_ar[position]);
                                        data.putString("from_sub", "yes");
                                        data.putString("main_cat_name", cat_name);
                                        data.putString("main_cat_id", cat_id);
                                        fragment.setArguments(data);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, fragment, "COMMUNITY_ARTICLE_LIST_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    } else {
                                        CategoryDetailsFragment cat_fragment = new CategoryDetailsFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Bundle data = new Bundle();
                                        data.putString("cat_id", "" + cat_id_ar[position]);
                                        data.putString("cat_name", cat_name_ar[position]);
                                        data.putString("main_cat_name", cat_name);
                                        // Only the details screen receives the category
                                        // description, taken from the same index as the id and
                                        // name.
                                        data.putString("description", description[position]);
                                        cat_fragment.setArguments(data);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, cat_fragment, "CAT_DETAILS_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                }
                            }
                        });
                    }
                    if (art_id_ar != null && art_id_ar.length > 0) {
                        // The list adapter receives eight of the article arrays; art_text_ar and
                        // likes are left out.
                        article_adapter = new ArticleListAdapter(getActivity(), art_id_ar, art_name_ar, art_image_ar,language,is_group,video_count,submitted_by);
                        listview.setAdapter(article_adapter);
                        article_adapter.notifyDataSetChanged();
                        // A ListView inside a ScrollView would otherwise show only about one row.
                        // Setting its height from its children lets the outer scroll view scroll
                        // the whole list.
                        utils_2.setListViewHeightBasedOnChildren(listview);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // With home_clicked_cat 1, the detail screen gets the full title,
                                // id, text, author and like arrays plus the clicked position, so
                                // it has every result, not just the clicked one. Otherwise only
                                // the clicked id is passed.
                                if (Constants.home_clicked_cat == 1) {
                                    CommunityArticleDetailFragment article_fragment = new CommunityArticleDetailFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    Bundle data = new Bundle();
                                    data.putString("cat_id", cat_id);
                                    data.putString("cat_name", cat_name);
                                    data.putString("article_id", "" + art_id_ar[position]);
                                    data.putString("article", art_name_ar[position]);
                                    data.putStringArray("article_title_arr", art_name_ar);
                                    data.putIntArray("article_id_arr", art_id_ar);
                                    data.putStringArray("article_arr", art_text_ar);
                                    data.putStringArray("submitted_by", submitted_by);
                                    data.putStringArray("likes", likes);
                                    data.putInt("position", position);
                                    article_fragment.setArguments(data);
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // This uses the same tag as the community article list screen
                                    // above, so a tag lookup for that name can return either
                                    // fragment.
                                    fragmentTransaction.replace(R.id.fragment_container, article_fragment, "COMMUNITY_ARTICLE_LIST_FRAG");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                } else {
                                    ArticleDetailFragment detail_fragment = new ArticleDetailFragment();
                                    Bundle data = new Bundle();
                                    data.putString("id", "" + art_id_ar[position]);
                                    data.putString("cat_id", cat_id);
                                    data.putString("cat_name", cat_name);
                                    // The from_search flag is set in shared state before the
                                    // detail screen is committed, so that screen can read it as it
                                    // starts.
                                    Constants.from_search = "yes";
                                    detail_fragment.setArguments(data);
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.fragment_container, detail_fragment, "ARTICLEDETAIL_FRAG");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is always hidden, but the toast is shown only while the
                // fragment is still attached.
                avi.hide();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(jsObjRequest);
    }
    /**
     * Converts density-independent pixels to pixels as dp times the screen density, truncated
     * toward zero. For example, 16dp at density 2.0 gives 32, and 1.5dp at density 1.5 gives 2.25,
     * returned as 2.
     */
    public static int convertDpToPixels(float dp, Context context){
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
            return (int) px;
        }
        catch (NullPointerException e){
            return 0;
        }
    }
}
