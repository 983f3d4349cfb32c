/*
 * Shows a grid of images for one category fetched from a server, with a popup for each image where
 * a signed-in user can toggle a like. onCreateView applies the user's language setting to the
 * activity's resources and inflates the layout. onActivityCreated then adjusts the shared toolbar,
 * sets up the image loader, request queue and banner ad, reads the category from the arguments and
 * calls load_likes. load_likes fetches the list into parallel static arrays, builds the grid
 * adapter and installs the click handler that opens the popup. A like click records the choice in
 * prefs and calls add_like, whose success reloads the list through load_likes so the open popup's
 * count refreshes; check_logged_in offers sign-in when a logged-out user taps like.
 */
package fragments;

import adapter.GalleryAdapter;

import android.app.Activity;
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
import com.makeramen.roundedimageview.RoundedImageView;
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

/**
 * Most state is static so the static add_like, load_likes and check_logged_in can reach the views,
 * data and queue; each onActivityCreated overwrites it, so they act on the most recently created
 * gallery.
 */
public class GalleryFragment extends Fragment {
    View view;
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView back_btn;
    ImageView home_btn;
    ImageView search_btn;
    FrameLayout menu_fl;
    Button menu_btn;
    Button send_msg_btn;
    TextView cat_name_tv;

    private AdView mAdView;
    Button bottom_help_iv;
    LinearLayout advew_layout;
    ImageView custom_adview;

    /**
     * Begun once in onActivityCreated and committed later by the OK button of check_logged_in's
     * popup to open the sign-in screen.
     */
    static FragmentTransaction fragmentTransaction;
    static FragmentManager fragmentManager;

    /**
     * Used by load_likes to pop the back stack when the server answers with a message instead of
     * images.
     */
    static FragmentManager fm;

    /**
     * Made visible when load_likes starts a request and hidden when its response or error arrives.
     */
    static AVLoadingIndicatorView avi;
    static Activity activity;
    /**
     * The image popup opened most recently from the grid; it stays null until the first grid tap,
     * which check_logged_in's OK handler tolerates.
     */
    static Dialog dialog;
    /**
     * The six arrays are parallel: index i of each describes the i-th entry of the latest gallery
     * response, and the grid adapter and popup read them by the same position. load_likes replaces
     * id with an empty array when the server reports a message.
     */
    static int[] id ;
    static String[] image ;
    static String[] likes ;
    static String[] user ;
    static String[] title ;
    static String[] thumb ;

    /**
     * Index of the image whose popup was opened last, or -1 when none; load_likes uses it to
     * refresh likes_tv after a reload.
     */
    static int pop_position = -1;
    static String cat_id;
    static GalleryAdapter adapter;
    static GridView gallery_gv;
    /**
     * The like-count label inside the most recently opened popup.
     */
    static TextView likes_tv;

    static DisplayImageOptions options;
    static ImageLoader imageLoader;

    /**
     * A new queue is created in each onActivityCreated; add_like and load_likes both enqueue on
     * it, so neither works before onActivityCreated has run.
     */
    static RequestQueue queue;

    /**
     * Android recreates fragments through this public no-argument constructor, so the category
     * must arrive through the arguments bundle, not constructor parameters.
     */
    public GalleryFragment() {    // empty constructor required
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Language ids "2", "3" and "4" map to the codes hi, mi and gu; any other id stays with
        // en.
        String lang_code = "en";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2") )
            lang_code = "hi";
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3"))
            lang_code = "mi";
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4"))
            lang_code = "gu";

        Locale locale = new Locale(lang_code);
        // The default locale and the base context's resources are updated before inflating, so
        // strings resolved from here on use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_gallery, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the host activity and is shared between screens, so each
        // visibility is set explicitly to override whatever the previous screen left.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById( R.id.menu_fl );
        menu_btn = (Button) toolbar.findViewById( R.id.menu_btn );
        back_btn = (ImageView) toolbar.findViewById( R.id.back_btn );
        send_msg_btn = (Button) toolbar.findViewById( R.id.send_msg_btn );

        search_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();

        home_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeFragment newFragment = new HomeFragment();
                // Replacing the container and adding a back stack entry lets Back return from the
                // home screen to this gallery.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment, "HOME_FRAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        activity = getActivity();

        queue = Volley.newRequestQueue(activity);

        fm = getFragmentManager();

        MainActivity.send_google_track("Gallery", getActivity());

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // The loader is initialised with a default configuration. The options cache images in
        // memory and on disk, honour EXIF orientation and decode as RGB_565, which uses two bytes
        // per pixel instead of the four of ARGB_8888.
        imageLoader= ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
        mAdView = (AdView) view.findViewById(R.id.adView);
        bottom_help_iv = (Button) view.findViewById(R.id.bottom_help_iv);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);

        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.play_video("help");
            }
        });

        // The stored ad status picks one of three modes: "Yes" loads a standard banner, "Custom"
        // shows one of the stored custom banners, and anything else hides the ad view.
        if(prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id() );

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

            mAdView.setVisibility(View.VISIBLE);
        }
        else if(prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {

            try {

                final JSONArray jsonarr =  new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
                Random rand_obj = new Random();
                // One banner is chosen uniformly at random; for example, with 3 entries rand_int
                // is 0, 1 or 2. An empty list gives 0, whose JSONException the catch below takes.
                int rand_int = rand_obj.nextInt(Math.max(jsonarr.length(), 1));

                final JSONObject banner_obj =  jsonarr.getJSONObject(rand_int);
                // A banner entry carrying a "status" key is skipped, leaving the custom view and
                // the ad view as the layout defines them.
                if(!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);

                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);

                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // A URL of "NA" means the banner has no destination, so the click
                                // does nothing; otherwise the id and URL go to the host activity's
                                // offer handler.
                                if(!banner_obj.getString("custom_banner_url").equals("NA")) {
                                    try {
                                        MainActivity.offer_click(banner_obj.getString("custom_banner_id"), "banner", banner_obj.getString("custom_banner_url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        else {
            mAdView.setVisibility(View.GONE);
        }

        cat_name_tv = (TextView) view.findViewById(R.id.cat_name_tv);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        gallery_gv = (GridView) view.findViewById(R.id.gallery_gv);

        // Without arguments, cat_id keeps the value from an earlier gallery because it is static.
        if (getArguments() != null) {
            toolbar_title.setText(getArguments().getString("cat_name"));
            cat_name_tv.setText(getArguments().getString("main_cat_name")+" - "+getArguments().getString("cat_name"));
            cat_id = getArguments().getString("cat_id");
        }

        // a gallery that opens has no popup open yet
        pop_position = -1;
        // load_likes relies on activity, queue, avi, gallery_gv and cat_id, so it must come after
        // all of them are assigned above.
        load_likes();
    }

    /**
     * Builds a GET URL from the image id, the action ("yes" or "no") and the user's language id,
     * then queues it. A response whose "result" array has at least one entry triggers load_likes;
     * a missing or empty array throws, is swallowed and skips the reload. Errors are ignored, so
     * the like state already written to prefs stays as toggled.
     */
    public static void add_like(String id , String action) {

        String url =  Constants.ADD_LIKES_URL + "id="+id+"&action="+action+ "&lang_id="+prefs.getInstance(activity).get_user_lang_id();
        Log.d("log", "SERVER URL:" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            try {
                                JSONObject jsonObject = response.getJSONArray("result").getJSONObject(0);
                                load_likes();
                            } catch (Exception e) {

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(jsonObjReq);

    }

    /**
     * Acts only when prefs report the user as logged out, showing a popup whose OK button leads to
     * sign-in and whose cancel button just closes it.
     */
    public static void check_logged_in() {

        if (!prefs.getInstance(activity).is_logged_in()) {

            final Dialog dialog_login;
            dialog_login = new Dialog(activity);
            dialog_login.setContentView(R.layout.alert_popup);
            dialog_login.setTitle("Title...");
            dialog_login.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_login.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView title_tv = (TextView) dialog_login.findViewById(R.id.title_tv);
            title_tv.setText(activity.getResources().getString(R.string.sign_in_alert));
            TextView cancel_btn = (TextView) dialog_login.findViewById(R.id.cancel_btn);
            cancel_btn.setVisibility(View.VISIBLE);
            TextView ok_btn = (TextView) dialog_login.findViewById(R.id.ok_btn);
            ok_btn.setText(R.string.sign_in_alert_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The image popup is closed first so it does not stay above the sign-in
                        // screen; if no popup was ever opened, dialog is null and the
                        // NullPointerException is caught.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    catch(NullPointerException e) {

                    }
                    dialog_login.dismiss();
                    SigninFragment newFragment = new SigninFragment();
                    // Uses the transaction begun in onActivityCreated rather than starting a new
                    // one.
                    fragmentTransaction.replace(R.id.fragment_container, newFragment, "SIGN_IN_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            dialog_login.show();
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog_login.cancel();
                }
            });
        }
    }

    /**
     * Requests the image list for the current cat_id and language and shows the spinner until the
     * reply. Every success rebuilds the grid from scratch, including the reload after each like.
     */
    public static void load_likes() {

        String url =  Constants.GALLERY_URL + "cat_id="+cat_id+ "&lang_id="+prefs.getInstance(activity).get_user_lang_id();
        avi.setVisibility(View.VISIBLE);
        Log.d("log", "SERVER URL:" + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {

                            avi.hide();
                            try {
                                JSONArray jsonArray = response.getJSONArray("result");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // The server signals an empty category by putting a "message" in
                                // the first entry. Emptying id makes the check below skip the
                                // grid, and popping the back stack leaves the empty gallery after
                                // the toast.
                                if (jsonObject.has("message")) {
                                    id = new int[0];
                                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    if (fm.getBackStackEntryCount() > 0) {
                                        fm.popBackStack();
                                    }
                                } else {
                                    // All arrays are sized from the result length; for example, 12
                                    // entries give six arrays of 12, filled in response order.
                                    id = new int[jsonArray.length()];
                                    image = new String[jsonArray.length()];
                                    likes = new String[jsonArray.length()];
                                    user = new String[jsonArray.length()];
                                    title = new String[jsonArray.length()];
                                    thumb = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = jsonArray.getJSONObject(i);
                                        id[i] = jObject.getInt("id");
                                        image[i] = jObject.getString("image");
                                        likes[i] = jObject.getString("likes");
                                        user[i] = jObject.getString("user");
                                        title[i] = jObject.getString("title");
                                        thumb[i] = jObject.getString("thumb");
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // A null or empty id leaves the grid as it was; otherwise a fresh
                            // adapter is built from the new arrays.
                            if (id != null && id.length > 0) {

                                adapter = new GalleryAdapter(activity, id, image, likes,thumb);
                                gallery_gv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                // After a like, the open popup's count comes from the reloaded
                                // data; for example, with the popup on position 2, likes_tv shows
                                // the new likes[2].
                                if(pop_position >= 0)
                                    likes_tv.setText(likes[pop_position]);

                                gallery_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View clicked_view,
                                                            final int position, long l) {
                                        // Show Alert
                                        pop_position = position;

                                        dialog = new Dialog(activity);
                                        dialog.setContentView(R.layout.gallery_popup);
                                        dialog.setTitle("Title...");
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                        RoundedImageView image_iv = (RoundedImageView) dialog.findViewById(R.id.image);
                                        TextView user_name_tv = (TextView) dialog.findViewById(R.id.user_name_tv);
                                        TextView title_tv = (TextView) dialog.findViewById(R.id.title_tv);
                                        likes_tv = (TextView) dialog.findViewById(R.id.likes_tv);
                                        ImageView close_iv = (ImageView) dialog.findViewById(R.id.close_iv);
                                        final ImageView like_iv = (ImageView) dialog.findViewById(R.id.like_iv);

                                        // The star starts selected only for a logged-in user whose
                                        // prefs mark this image id as "yes".
                                        if(prefs.getInstance(activity).is_logged_in()) {
                                            if(prefs.getInstance(activity).is_image_liked(""+id[position]).equals("yes"))
                                                like_iv.setImageResource(R.drawable.ico_star_selected);
                                        }

                                        like_iv.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {

                                                if(prefs.getInstance(activity).is_logged_in()) {
                                                    like_iv.setImageResource(R.drawable.ico_star_selected);
                                                    // Toggles on the flag stored in prefs: "yes"
                                                    // unstars, stores "no" and sends "no"; anything else
                                                    // stars, stores "yes" and sends "yes". Prefs change
                                                    // before the server replies.
                                                    if(prefs.getInstance(activity).is_image_liked(""+id[position]).equals("yes")) {
                                                        like_iv.setImageResource(R.drawable.ico_star);
                                                        prefs.getInstance(activity).like_image(""+id[position],"no");
                                                        add_like(""+id[position],"no");
                                                    }
                                                    else {
                                                        like_iv.setImageResource(R.drawable.ico_star_selected);
                                                        prefs.getInstance(activity).like_image(""+id[position],"yes");
                                                        add_like(""+id[position],"yes");
                                                    }
                                                }
                                                else {
                                                    check_logged_in();
                                                }
                                            }
                                        });

                                        title_tv.setText(title[position]);
                                        likes_tv.setText(likes[position]);
                                        user_name_tv.setText(activity.getResources().getString(R.string.submited_by)+" "+user[position]);


                                        // The listeners are empty, so the full image simply loads
                                        // into the popup with the shared options.
                                        imageLoader.displayImage(image[position], image_iv, options, new ImageLoadingListener() {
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

                                        close_iv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.show();

                                    }
                                });

                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner hides and a short toast appears; the arrays and
                        // grid keep their previous content.
                        avi.hide();
                        Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsonObjReq);
    }

}
