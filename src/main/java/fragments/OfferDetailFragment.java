/*
 * Shows a single offer from values passed in the fragment's arguments, with nothing fetched from
 * the network. It fills in the title, HTML description, image, either the brand logo or the brand
 * name, and the category. An avail button hands the offer id and URL to MainActivity.offer_click.
 * Alongside that it repeats the language and toolbar setup used by the other fragments, and it
 * initialises the Universal Image Loader that display_image and the custom popup both rely on.
 * When the stored interstitial status is "Yes" or "Custom", each opening advances a static counter
 * in Constants. When the counter reaches the stored popup interval, it resets to 1 and an AdMob
 * interstitial or a custom full-screen dialog is shown.
 */
package fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import constants.Constants;
import constants.prefs;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailFragment extends Fragment{
    View view;
    //Volley
    RequestQueue queue;
    //Toolbar
    Toolbar toolbar;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;
    ImageView back_btn,home_btn,search_btn;
    TextView toolbar_title;

    //components
    RoundedImageView image_ri;
    TextView title_tv,desc_tv,avail_offer_btn,cat_name_tv,brand_name_tv;
    ImageView brang_logo_iv;

    //Admob full screen
    private InterstitialAd mInterstitialAd;
    /**
     * How many openings pass between popups. Read from prefs on each opening and compared with the
     * static Constants.admob_inter_show_count.
     */
    int popup_interval;
    AdRequest adRequest;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Same mapping as the feed screen: language ids "2", "3" and "4" pick their locale codes, and
     * anything else uses "en". It is applied before inflating so this layout's strings follow it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set selected language in configuration
        String lang_code="";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang_code="hi";
        }else
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang_code="mi";
        }else
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang_code="gu";
        }else {
            lang_code="en";
        }
        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());


        view=inflater.inflate(R.layout.fragment_offer_detail,container,false);
        return view;
    }
    /**
     * Only back and home stay visible in the toolbar here. All the content comes from
     * getArguments(), so the caller must supply every key read below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        menu_fl=(FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button) toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);
        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        send_msg_btn=(Button) toolbar.findViewById(R.id.send_msg_btn);
        home_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.GONE);

        // Created fresh for each view and stopped in onDestroyView.
        queue = Volley.newRequestQueue(getActivity());

        //Image loader
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with a default configuration for this
        // activity before any displayImage call. display_image needs both imageLoader and options
        // set here first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
        // Caches images in memory and on disk and applies EXIF orientation. RGB_565 uses two bytes
        // per pixel instead of four, so a 1000x1000 image takes about 2 MB rather than 4 MB.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        image_ri=(RoundedImageView)view.findViewById(R.id.image_ri);
        title_tv=(TextView)view.findViewById(R.id.title_tv);
        desc_tv=(TextView)view.findViewById(R.id.desc_tv);
        avail_offer_btn=(TextView)view.findViewById(R.id.avail_offer_btn);
        cat_name_tv=(TextView)view.findViewById(R.id.cat_name_tv);
        brang_logo_iv=(ImageView)view.findViewById(R.id.brang_logo_iv);
        brand_name_tv=(TextView)view.findViewById(R.id.brand_name_tv);

        // Leaves the screen through the activity's own back handling.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Pushes a new HomeFragment onto the back stack rather than popping, so pressing back from
        // home returns to this offer.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment home_frag = new HomeFragment();
                FragmentManager manager=getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.fragment_container, home_frag,"HOME_FRAG");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        title_tv.setText(getArguments().getString("title"));
        desc_tv.setText(Html.fromHtml(getArguments().getString("description")));
        display_image(getArguments().getString("image"),image_ri);
        // offer_url must be present, because length() is called on it directly. An empty URL hides
        // the button; otherwise a tap reads id and offer_url from the arguments again and passes
        // them on with the type "offer".
        if(getArguments().getString("offer_url").length()>0){
            avail_offer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.offer_click(getArguments().getString("id"),"offer",getArguments().getString("offer_url"));
                }
            });
        }else{
            avail_offer_btn.setVisibility(View.GONE);
        }

        // The literal "NA" marks a missing logo. Exactly one of the logo image and the brand name
        // text ends up visible.
        if(!getArguments().getString("brand_logo").equals("NA")){
            brang_logo_iv.setVisibility(View.VISIBLE);
            brand_name_tv.setVisibility(View.GONE);
            display_image(getArguments().getString("brand_logo"),brang_logo_iv);
        }else{
            brang_logo_iv.setVisibility(View.GONE);
            brand_name_tv.setVisibility(View.VISIBLE);
            brand_name_tv.setText(getArguments().getString("brand_name"));
        }
        // Built as the localised "category" label, then ": ", then the category passed in the
        // arguments.
        cat_name_tv.setText(getActivity().getResources().getString(R.string.category)+": "+getArguments().getString("category"));

        //Full screen Admob Interstitial Ads
        popup_interval=prefs.getInstance(getActivity()).get_popup_interval();
        Log.d("log","custom inter:"+prefs.getInstance(getActivity()).get_admobinter_status()+","+Constants.admob_inter_show_count);
        // The status string picks the popup kind: "Yes" means AdMob and "Custom" means the dialog.
        // Any other value shows nothing and leaves the counter unchanged.
        if(prefs.getInstance(getActivity()).get_admobinter_status().equals("Yes")){ //Admob
            mInterstitialAd=new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(prefs.getInstance(getActivity()).get_admobinter_id());
            // Worked example: with popup_interval 3 and the count at 1, the first two openings
            // raise the count to 2 and then 3. The third opening finds it equal to 3, resets it to
            // 1 and requests an ad, so roughly every third opening gets an ad.
            if(Constants.admob_inter_show_count==popup_interval){
                Constants.admob_inter_show_count=1;
                adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // The listener shows the ad as soon as loading finishes, not at any later chosen
                // moment.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAd.show();
                    }
                });
            }else{
                Constants.admob_inter_show_count++;
            }

        }else if(prefs.getInstance(getActivity()).get_admobinter_status().equals("Custom")){ //Not admob..Show custom inter
            // Uses the same static counter and reset rule as the AdMob branch.
            if(Constants.admob_inter_show_count==popup_interval) {
                Constants.admob_inter_show_count = 1;
                //setup dialog and other objects
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.custom_inter_layout);
                dialog.setCancelable(true);
                final ImageView inter_iv = (ImageView) dialog.findViewById(R.id.inter_iv);
                final ImageView close_iv = (ImageView) dialog.findViewById(R.id.close_iv);
                // If no custom entries are stored, the dialog is built but never shown, since only
                // a completed image load calls show.
                if (prefs.getInstance(getActivity()).get_custom_inter_arr().length() > 0) {
                    try {
                        // The stored preference string is parsed as a JSON array on each opening.
                        // Each entry is read for custom_inter, custom_inter_id and
                        // custom_inter_url.
                        JSONArray jsonArray = new JSONArray(prefs.getInstance(getActivity()).get_custom_inter_arr());
                        Random rand = new Random();
                        // Picks one entry uniformly at random from the array each time. An empty
                        // array gives index 0, whose JSONException the catch below takes.
                        final JSONObject inter_obj = jsonArray.getJSONObject(rand.nextInt(Math.max(jsonArray.length(), 1)));
                        // The dialog appears only in onLoadingComplete. If the image load fails or
                        // is cancelled, nothing is shown, even though the counter has already been
                        // reset.
                        imageLoader.displayImage(inter_obj.getString("custom_inter"), inter_iv, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                inter_iv.setVisibility(View.VISIBLE);
                                close_iv.setVisibility(View.VISIBLE);
                                dialog.show();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });

                        // A tap reports the chosen entry's id and URL with the type "inter". The
                        // dialog stays open until close is tapped or back is pressed.
                        inter_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                // Set even when no entries exist, because the dialog is always built in this
                // branch.
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }else{
                Constants.admob_inter_show_count++;
            }
        }

    }
    /**
     * Loads url into iv using the shared options. Every listener method is empty, so success or
     * failure changes nothing beyond what the loader does on its own. It relies on
     * onActivityCreated having set imageLoader and options.
     */
    public void display_image(String url, ImageView iv){
        imageLoader.displayImage(url, iv, options, new ImageLoadingListener() {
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
                }
        );

    }

    /**
     * Stops this view's queue when the view is torn down; the next onActivityCreated creates a new
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }
}
