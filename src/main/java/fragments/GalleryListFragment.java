/*
 * Shows the sub-categories of the category whose id arrives in the fragment arguments, fetched as
 * JSON with Volley, and opens GalleryFragment for a tapped row. onCreateView applies the stored
 * language to the locale and inflates the layout into the view field. onActivityCreated then reads
 * its widgets through that field, sets up the shared activity toolbar, the banner area and the
 * audio and help buttons, and finally queues the request. The response fills index-aligned arrays
 * that back the list adapter and the row click handler.
 */
package fragments;

import adapter.CategoriesAdapter;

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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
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

public class GalleryListFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated finds every in-layout widget through
     * it, so it must not run before inflation.
     */
    View view;

    /**
     * Key passed to prefs.get_cat_audio; it is set to "1" in onActivityCreated before any audio
     * click listener can read it.
     */
    String audio_name;
    ImageView cat_audio_iv,cat_audio_close_iv;

    private AdView mAdView;
    LinearLayout advew_layout;

    ImageView custom_adview;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    ImageView home_btn, search_btn, back_btn;
    Button menu_btn, bottom_help_iv,send_msg_btn;
    FrameLayout menu_fl;
    TextView cat_name_tv,toolbar_title;
    AVLoadingIndicatorView avi;
    ListView cat_lv;

    /**
     * Parent category id taken from the arguments and sent as the cat_id query parameter; it stays
     * null when the fragment has no arguments.
     */
    String cat_id;

    /**
     * Parallel arrays filled from one response, where index i means the same category in each;
     * name also acts as the loaded flag, since the adapter is built only when it is non-null and
     * non-empty.
     */
    int[] id;
    String[] name,description,sub_exists,image;

    CategoriesAdapter gallery_adapter;

    /**
     * Static, so all instances share one detector and one queue; each onActivityCreated replaces
     * both, and the row click listener reads con at tap time.
     */
    static ConnectionDetector con;
    static RequestQueue queue;

    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String lang = "en";
        // Maps the stored language id to a locale code: "2" gives hi, "3" gives mi, "4" gives gu,
        // and any other id keeps en.
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            lang = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            lang = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            lang = "gu";
        }
        Locale myLocale = new Locale(lang);
        // The locale is changed before inflating, so strings resolved in this layout come out in
        // the chosen language; Locale.setDefault changes the default for the whole process, not
        // just this fragment.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        view= inflater.inflate(R.layout.fragment_gallery_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("log", "page:GalleryListFragemt");
        // Toolbar Code Start

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);

        search_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
        // Banner display options: cache in memory and on disk, honour EXIF orientation, and decode
        // as RGB_565, which takes two bytes per pixel and has no alpha.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the shared fragment_container to HomeFragment and keeps this screen on the
                // back stack; a NullPointerException is caught and ignored, so the tap then does
                // nothing.
                try {
                Fragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                transaction.addToBackStack(null);
                transaction.commit();
                }
                catch (NullPointerException ex)
                {

                }
            }
        });
        //Toolbar Code End

        con = new ConnectionDetector(getActivity());
        // A new queue on each activity creation, kept in the static field and used for the single
        // categories request at the end of this method.
        queue = Volley.newRequestQueue(getActivity());

        MainActivity.send_google_track("Gallery List",getActivity());

        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);

        custom_adview=(ImageView)view.findViewById(R.id.custom_adview);
        Log.d("log","admob status:"+prefs.getInstance(getActivity()).get_admob_status());

        // The stored ad mode decides the banner area: "Yes" loads an AdMob banner with the stored
        // app id, "Custom" shows one stored custom banner, and any other value hides the AdMob
        // view.
        if(prefs.getInstance(getActivity()).get_admob_status().equals("Yes"))
        {
            MobileAds.initialize(getActivity(),prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else if(prefs.getInstance(getActivity()).get_admob_status().equals("Custom"))
        {
            try {
                // The stored banner list is a JSON array string; a parse error or a missing key is
                // caught below and leaves the ad views as they were.
                JSONArray custom_banners=new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());

                Random ran = new Random();
                // A random banner is picked from the stored array. For example, with 3 banners the
                // index is 0, 1 or 2. An empty array gives 0, whose JSONException the catch takes.
                int index = ran.nextInt(Math.max(custom_banners.length(), 1));

                final JSONObject banner_obj=custom_banners.getJSONObject(index);
                // A banner object that has a status key is skipped and both views stay untouched;
                // otherwise its custom_banner image takes the place of the AdMob view.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The URL "NA" means the banner has no link, so the tap does
                                // nothing; any other URL goes to MainActivity.offer_click with the
                                // banner id and the type "banner".
                                if(!banner_obj.getString("custom_banner_url").equals("NA"))
                                {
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
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            mAdView.setVisibility(View.GONE);
        }

        cat_name_tv=(TextView)view.findViewById(R.id.cat_name_tv);
        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        cat_lv=(ListView)view.findViewById(R.id.cat_lv);
        cat_audio_iv = (ImageView) view.findViewById(R.id.cat_audio_iv);
        cat_audio_close_iv = (ImageView) view.findViewById(R.id.cat_audio_close_iv);
        bottom_help_iv=(Button)view.findViewById(R.id.bottom_help_iv);
        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.play_video("help");
            }
        });

        // Without arguments, cat_id stays null and neither title is changed.
        if(getArguments()!=null)
        {
            cat_id=getArguments().getString("cat_id");
            cat_name_tv.setText(getArguments().getString("cat_name"));
            toolbar_title.setText(getArguments().getString("main_cat_name"));
        }

        audio_name="1";

        // The play icon starts hidden; only the close icon's handler shows it again.
        cat_audio_iv.setVisibility(View.GONE);
        cat_audio_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a non-empty audio path is stored for audio_name; both icons are
                // hidden and the path is handed to MainActivity.download_audio.
                if(prefs.getInstance(getActivity()).get_cat_audio(audio_name,getActivity()).length()>0)
                {
                    cat_audio_iv.setVisibility(View.GONE);
                    cat_audio_close_iv.setVisibility(View.GONE);
                    MainActivity.download_audio(prefs.getInstance(getActivity()).get_cat_audio(audio_name,getActivity()));
                }
            }
        });
        cat_audio_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops playback and swaps the close icon back to the play icon.
                MainActivity.stop_audio();
                cat_audio_close_iv.setVisibility(View.GONE);
                cat_audio_iv.setVisibility(View.VISIBLE);
            }
        });


        // Example: cat_id 12 and language id 2 append cat_id=12&lang_id=2 directly to
        // CATEGORIES_URL, so that constant has to supply the separator before the first parameter.
        String url=Constants.CATEGORIES_URL+"cat_id="+cat_id+"&lang_id="+ prefs.getInstance(getActivity()).get_user_lang_id();

        Log.d("log","SERVER URL:"+url);
        JsonObjectRequest request=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response!=null)
                {
                    // The spinner is hidden for any non-null response before parsing, so it also
                    // goes away when the result is empty or cannot be parsed.
                    avi.hide();
                    try
                    {
                        JSONArray response_arr=response.getJSONArray("categories");
                        // The first element decides the case: a message key means the server sent
                        // no categories for this id.
                        JSONObject temp_obj=response_arr.getJSONObject(0);
                        if(temp_obj.has("message"))
                        {
                            // A zero-length name makes the adapter block below skip; the server's
                            // message is toasted and, if the back stack holds anything, the user
                            // goes back one screen.
                            name=new String[0];
                            Toast.makeText(getActivity(), temp_obj.getString("message"), Toast.LENGTH_LONG).show();
                            FragmentManager fm=getFragmentManager();
                            if(fm.getBackStackEntryCount() >0)
                            {
                                fm.popBackStack();
                            }
                        }
                        else
                        {
                            // Every array gets the response length so positions line up; for
                            // example, two category objects give arrays of length 2, with id[1]
                            // and name[1] both taken from the second object.
                            id=new int[response_arr.length()];
                            name=new String[response_arr.length()];
                            description=new String[response_arr.length()];
                            sub_exists=new String[response_arr.length()];
                            image=new String[response_arr.length()];
                            for(int i=0;i<response_arr.length();i++)  {
                                JSONObject response_obj=response_arr.getJSONObject(i);
                                 id[i]=response_obj.getInt("id");
                                name[i]=response_obj.getString("name");
                                description[i]=response_obj.getString("description");
                                sub_exists[i]=response_obj.getString("sub_exists");
                                image[i]=response_obj.getString("image");
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    // Any exception while parsing is swallowed above; the list is built only if
                    // name was filled, so a response with no categories key leaves the list empty.
                    if(name!=null && name.length>0){
                        Log.d("log","cat response:"+name.length);

                        // The adapter receives the id, name, description and image arrays in that
                        // order, and the list shows one row per name.
                        gallery_adapter=new CategoriesAdapter(getActivity(),id,name,description,image);
                        cat_lv.setAdapter(gallery_adapter);
                        gallery_adapter.notifyDataSetChanged();

                        cat_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Opens the next screen only when both connectivity checks pass;
                                // otherwise the tap is ignored with no message.
                                if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                                    GalleryFragment galleryFragment = new GalleryFragment();
                                    FragmentManager fragmentManager=getFragmentManager();
                                    Bundle bundle=new Bundle();
                                    // The click's long id parameter hides the field, so the array
                                    // is reached through GalleryListFragment.this; the int id is
                                    // passed on as a string.
                                    bundle.putString("cat_id",""+ GalleryListFragment.this.id[position]);
                                    bundle.putString("cat_name",name[position]);
                                    // This screen's own cat_name is passed on as the next screen's
                                    // main_cat_name.
                                    bundle.putString("main_cat_name",getArguments().getString("cat_name"));
                                    galleryFragment.setArguments(bundle);
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    transaction.replace(R.id.fragment_container, galleryFragment, "GALLERY_FRAG");
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            }
                        });
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner on failure; the toast is skipped once the fragment is
                // detached, when getActivity returns null.
                avi.hide();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Nothing is sent until the request is added here, after every view it touches has been
        // looked up.
        queue.add(request);

    }
    /**
     * Loads img_url into the given view with the shared options; every listener callback is empty,
     * so the result matches a plain displayImage call, and onActivityCreated must have set
     * imageLoader and options first.
     */
    public void show_custom_adv(String img_url,ImageView custom_adv_iv)
    {
        imageLoader.displayImage(img_url, custom_adv_iv, options, new ImageLoadingListener() {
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
