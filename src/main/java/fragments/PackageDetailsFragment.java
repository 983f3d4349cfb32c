/*
 * Shows the details of one subscription plan, read from the fragment's argument bundle, and lets a
 * signed-in user request a free trial or pay for the plan. onCreateView applies the stored
 * language before inflating. onActivityCreated sets up the toolbar, the banner, the billing client
 * and all texts and buttons. Payment runs either through the Instamojo library (callInstaMojo,
 * callInstamojoPay, initListener) or through the billing library (callInapp, purchaseInapp,
 * onPurchasesUpdated), and both success paths end in updatePackage. The static bundle field is
 * read by every one of these steps, so onActivityCreated must have stored it before any payment
 * method runs.
 */
package fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.android.volley.RequestQueue;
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
import com.pnikosis.materialishprogress.ProgressWheel;

import constants.Constants;
import constants.prefs;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

/**
 * Silences warnings for deprecated platform calls used below, such as assigning
 * Configuration.locale, Resources.updateConfiguration, getColor(int) and the one-argument
 * Html.fromHtml.
 */
@SuppressWarnings("deprecation")

public class PackageDetailsFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Root view inflated in onCreateView; onActivityCreated and the listeners it installs look up
     * their widgets through it, so it is only valid after onCreateView has returned.
     */
    View view;
    /**
     * Static, so every instance of this fragment shares one detector, and each onActivityCreated
     * replaces it with one bound to the current activity.
     */
    static ConnectionDetector con;
    private AdView mAdView;
    LinearLayout advew_layout;
    /**
     * Feature rows and description blocks are shown or hidden per key of the argument bundle, and
     * an empty string for a key hides its row.
     */
    LinearLayout feature1_ll, feature2_ll, feature3_ll, feature4_ll, feature5_ll, feature_title1_ll, feature_title2_ll, plan_video_ll, plan_video2_ll, button_ll;
    TextView feature1_tv, feature2_tv, feature3_tv, feature4_tv, feature5_tv, plan_name_tv, price_tv, feature_title1_tv, feature_desc1, feature_title2_tv, feature_desc2, price_desc_tv, ask_question_bt, active_plan_tv, promo_offer_tv;
    ImageView back_btn, home_btn, plan_badge_iv, custom_adview, search_btn;
    FrameLayout menu_fl;
    Button plan_video_btn, free_trail_btn, menu_btn, send_msg_btn, plan_video2_btn, make_payment_btn, bottom_help_iv, menu_notif_count_tv;
    /**
     * id is the plan on screen, taken from the bundle's "id". active_pack_id and active_pack_name
     * describe the plan the user already holds, and updatePackage overwrites both after a
     * successful purchase.
     */
    String id, active_pack_id, active_pack_name;
    /**
     * Static, so the anonymous click listeners and the payment callbacks all read the same
     * arguments; creating a second instance of this fragment replaces it for both instances.
     */
    static Bundle bundle;
    Toolbar toolbar;
    TextView toolbar_title;
    LinearLayout pw_ll;
    ProgressWheel progress_wheel;
    RequestQueue queue;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Rebuilt by initListener just before each Instamojo payment starts, and passed to
     * InstamojoPay.start.
     */
    InstapayListener listener;

    IInAppBillingService service;

    /**
     * Built with Constants.activity as its context. purchaseInapp queries products through it and
     * onPurchasesUpdated consumes purchase history through it.
     */
    private BillingClient mBillingClient;

    /**
     * Matched case-insensitively as a substring of active_pack_name to tell a trial plan apart;
     * for example, a name "Premium Trial" lowercases to "premium trial", which contains "trial".
     */
    String search = "Trial";

    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArZqPuIhznjxUt2sYgz9wd65J5KSp2+s5dDSql5RRkCnXJxYY07FYyqqbdLMxMfqTC7z60CkIO8O505AuYx9WZO3mbTOvdmiBYkQqQwrn5kvnMFh7rYt0h/A47aNIYDK9oPVrAf3WRAwbEiB8EsqPiFXmZlxjAkG4LBUkd42I/yPSVnClg16Zhao1kxx/BkgLQConlL0oBhPl+RM63vC/t08Wmg7lJ1xR966Vp2nmvZx312JZzXo0NTWRn2k03hF6l/5/E/yBnq0NrOSMygDoW7hobP6HnF0xrSoMmGRRi8DD7NwwWQY7kMWz94fM2SvoowQnLS/OCoLCQwwSbpsEnwIDAQAB";

    /**
     * Maps the stored language id to a locale code before inflating, so resource strings loaded
     * for the layout use that language.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String select_language = prefs.getInstance(getActivity()).get_user_lang_id();

        String language_code = "";
        // Mapping used: "2" gives hi, "3" gives mi, "4" gives gu, and any other id, including an
        // unknown one, falls back to en.
        if (select_language.equals("2")) {
            language_code = "hi";
        } else if (select_language.equals("3")) {
            language_code = "mi";
        } else if (select_language.equals("4")) {
            language_code = "gu";
        } else {
            language_code = "en";
        }

        Locale locale = new Locale(language_code);
        // setDefault changes the default locale of the whole process, not only of this screen.
        Locale.setDefault(locale);
        // The new Configuration carries only the locale, and updateConfiguration applies it to the
        // base context's resources together with the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_package_details, container, false);
        return view;
    }

    /**
     * Results of started activities are ignored here; in-app purchase results reach this class
     * through onPurchasesUpdated instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Runs after the host activity exists, which the toolbar lookup needs. It wires the toolbar
     * and banner, starts the billing connection and then, when arguments are present, fills the
     * plan details and decides which buttons show.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the host activity, not to this fragment's view, so it is found
        // through getActivity(); its title is cleared for this screen.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("");

        // A fresh request queue per onActivityCreated; requestTrial and updatePackage add their
        // requests to it.
        queue = Volley.newRequestQueue(getActivity());
        con = new ConnectionDetector(getActivity());

        //GA
        MainActivity.send_google_track("Payments Page", getActivity());

        // The loader is a process-wide singleton that is initialised here with a default
        // configuration before displayImage is used for the custom banner.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
        // Banner images are cached in memory and on disk, turned by their EXIF orientation, and
        // decoded as RGB_565, two bytes per pixel with no alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The library requires enablePendingPurchases before build. startConnection is
        // asynchronous and both callbacks only log, so the outcome of setup is visible only in the
        // log.
        mBillingClient = BillingClient.newBuilder(Constants.activity).enablePendingPurchases().setListener(PackageDetailsFragment.this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.d("log", "inapp:setup finished:");

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("log", "inapp:setup cancelled");
            }
        });

        // Toolbar controls for this screen: back and home are shown, while menu, search and
        // send-message are hidden.
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        // Looked up in the fragment's own view, not in the toolbar.
        menu_notif_count_tv = (Button) view.findViewById(R.id.menu_notif_count_tv);

        send_msg_btn.setVisibility(View.GONE);

        back_btn.setVisibility(View.VISIBLE);

        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);

        //funtion for toolbar home btn
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment homeFragment = new HomeFragment();
                try {
                    // getFragmentManager returns null once the fragment is detached, and the catch
                    // turns that case into a no-op tap.
                    FragmentManager myFragmentManager1 = (getFragmentManager());
                    FragmentTransaction fragmentTransaction = myFragmentManager1.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (NullPointerException ex) {
                }
            }
        });

        //funtion for toolbar back btn
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Delegates to the activity's back handling; if the fragment is already
                    // detached, getActivity() is null and the catch ignores the tap.
                    getActivity().onBackPressed();
                } catch (NullPointerException ex) {
                }
            }
        });

        pw_ll = (LinearLayout) view.findViewById(R.id.pw_ll);
        progress_wheel = view.findViewById(R.id.progress_wheel);
        // Raises the wheel above its siblings so it draws on top; it is shown by the Instamojo
        // success callback and hidden when updatePackage gets its response.
        progress_wheel.bringToFront();

        advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);

        mAdView = (AdView) view.findViewById(R.id.adView);
        bottom_help_iv = (Button) view.findViewById(R.id.bottom_help_iv);
        custom_adview = (ImageView) view.findViewById(R.id.custom_adview);

        feature1_ll = (LinearLayout) view.findViewById(R.id.feature1_ll);
        feature2_ll = (LinearLayout) view.findViewById(R.id.feature2_ll);
        feature3_ll = (LinearLayout) view.findViewById(R.id.feature3_ll);
        feature4_ll = (LinearLayout) view.findViewById(R.id.feature4_ll);
        feature5_ll = (LinearLayout) view.findViewById(R.id.feature5_ll);

        feature1_tv = (TextView) view.findViewById(R.id.feature1_tv);
        feature2_tv = (TextView) view.findViewById(R.id.feature2_tv);
        feature3_tv = (TextView) view.findViewById(R.id.feature3_tv);
        feature4_tv = (TextView) view.findViewById(R.id.feature4_tv);
        feature5_tv = (TextView) view.findViewById(R.id.feature5_tv);

        plan_name_tv = (TextView) view.findViewById(R.id.plan_name_tv);
        plan_badge_iv = (ImageView) view.findViewById(R.id.plan_badge_iv);
        price_tv = (TextView) view.findViewById(R.id.price_tv);
        free_trail_btn = (Button) view.findViewById(R.id.free_trail_btn);

        feature_title1_ll = (LinearLayout) view.findViewById(R.id.feature_title1_ll);
        feature_title1_tv = (TextView) view.findViewById(R.id.feature_title1_tv);
        feature_desc1 = (TextView) view.findViewById(R.id.feature_desc1);

        feature_title2_tv = (TextView) view.findViewById(R.id.feature_title2_tv);
        feature_desc2 = (TextView) view.findViewById(R.id.feature_desc2);
        feature_title2_ll = (LinearLayout) view.findViewById(R.id.feature_title2_ll);

        plan_video_ll = (LinearLayout) view.findViewById(R.id.plan_video_ll);
        plan_video_btn = (Button) view.findViewById(R.id.plan_video_btn);
        plan_video2_ll = (LinearLayout) view.findViewById(R.id.plan_video2_ll);
        price_desc_tv = (TextView) view.findViewById(R.id.price_desc_tv);

        ask_question_bt = (TextView) view.findViewById(R.id.ask_question_bt);
        make_payment_btn = (Button) view.findViewById(R.id.make_payment_btn);
        plan_video2_btn = (Button) view.findViewById(R.id.plan_video2_btn);
        button_ll = (LinearLayout) view.findViewById(R.id.button_ll);
        active_plan_tv = (TextView) view.findViewById(R.id.active_plan_tv);

        promo_offer_tv = (TextView) view.findViewById(R.id.promo_offer_tv);

        // Banner choice follows the stored ad status: "Yes" loads a Mobile Ads banner using the
        // stored app id, "Custom" shows one randomly chosen entry of the stored banner JSON array,
        // and any other value hides the ad view.
        if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
            MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
            try {
                JSONArray jsonarray = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());

                // A new Random on each call, so every time the screen is created any entry can be
                // picked; with three banners, nextInt(3) gives 0, 1 or 2.
                Random random = new Random();
                // An empty list picks index 0, whose getJSONObject throws the JSONException caught below.
                int index = random.nextInt(Math.max(jsonarray.length(), 1));

                final JSONObject banner_obj = jsonarray.getJSONObject(index);

                // An entry that carries a "status" key changes nothing, so both ad views keep the
                // visibility given by the layout.
                if (!banner_obj.has("status")) {
                    custom_adview.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);

                    imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);

                    custom_adview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A url of "NA" means the banner has no link and the tap does
                                // nothing; otherwise the banner id, the type "banner" and the url
                                // go to MainActivity.offer_click.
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

        bottom_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the video registered under the key "help".
                MainActivity.play_video("help");
            }
        });

        // Everything below needs the arguments; with a null bundle the plan texts stay as in the
        // layout and none of the plan, trial, payment or question listeners are installed.
        bundle = this.getArguments();

        if (bundle != null) {

            // An empty "name" skips the header, id and active_pack_name, leaving them null, so the
            // next block treats the user as having no active plan.
            if (bundle.getString("name").length() > 0) {
                plan_name_tv.setText(bundle.getString("name"));
                id = bundle.getString("id");
                active_pack_name = bundle.getString("active_pack_name");

                // Plan "1" gets the premium badge and plan "2" the plus badge, and both show the
                // trial button and promo text. Any other id gets the basic badge, hides the trial
                // button and button row, and shows the second video row.
                if (bundle.getString("id").equals("1")) {
                    plan_badge_iv.setImageResource(R.drawable.icon_premium);
                    plan_name_tv.setTextColor(getResources().getColor(R.color.premium_text_color));
                    free_trail_btn.setVisibility(View.VISIBLE);
                    promo_offer_tv.setVisibility(View.VISIBLE);
                } else if (bundle.getString("id").equals("2")) {
                    plan_badge_iv.setImageResource(R.drawable.badge_plus);
                    plan_name_tv.setTextColor(getResources().getColor(R.color.premium_text_color));
                    free_trail_btn.setVisibility(View.VISIBLE);
                    promo_offer_tv.setVisibility(View.VISIBLE);
                } else {
                    plan_badge_iv.setImageResource(R.drawable.badge_basic);
                    plan_name_tv.setTextColor(getResources().getColor(R.color.premium_text_color));
                    free_trail_btn.setVisibility(View.GONE);
                    plan_video2_ll.setVisibility(View.VISIBLE);
                    plan_video2_btn.setVisibility(View.VISIBLE);
                    button_ll.setVisibility(View.GONE);
                    promo_offer_tv.setVisibility(View.GONE);
                }

                // The question link is hidden only when "active_pack_validity" is exactly
                // "active".
                if(bundle.getString("active_pack_validity").equals("active")) {
                    ask_question_bt.setVisibility(View.GONE);
                } else {
                    ask_question_bt.setVisibility(View.VISIBLE);
                }

                String trial_period = bundle.getString("trial_period");

                // For example, a trial_period of "7" gives "FREE 7 DAY TRIAL"; an empty period
                // keeps the label from the layout.
                if (bundle.getString("trial_period").length() > 0) {
                    free_trail_btn.setText("FREE " + trial_period + " DAY TRIAL");
                }

                // Stays null when the bundle's value is empty, and updatePackage then treats any
                // purchase as "new".
                if (bundle.getString("active_pack_id").length() > 0) {
                    active_pack_id = bundle.getString("active_pack_id");
                }
            }

            // With an active plan, the payment button is forced visible only when the plan on
            // screen is "1", "2" or "3" and the active plan's name contains "trial"; otherwise its
            // visibility is left as the layout sets it. With no active plan, the button is shown
            // and the active-plan line hidden.
            if(active_pack_name != null) {

                if (id.equalsIgnoreCase("3") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                    make_payment_btn.setVisibility(View.VISIBLE);
                } else if (id.equalsIgnoreCase("2") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                    make_payment_btn.setVisibility(View.VISIBLE);
                } else if (id.equalsIgnoreCase("1") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                    make_payment_btn.setVisibility(View.VISIBLE);
                }

            } else {
                make_payment_btn.setVisibility(View.VISIBLE);
                active_plan_tv.setVisibility(View.GONE);
            }

            // Runs only for a user with an active plan. The branches below decide the button's
            // visibility and label and show the "You have an active ... plan till ..." line built
            // from active_pack_name and "active_pack_end_date".
            if (bundle.getString("active_pack_id") != null && bundle.getString("active_pack_id").length() > 0) {

                if (bundle.getString("id").equals(bundle.getString("active_pack_id"))) {

                    // Hide rules: viewing plan "3" while "1" or "2" is active, or plan "2" while
                    // "1" is active, hides the payment button.
                    if (bundle.getString("id").equals("3") && (bundle.getString("active_pack_id").equals("1") || bundle.getString("active_pack_id").equals("2"))) {
                        make_payment_btn.setVisibility(View.GONE);
                    }
                    if (bundle.getString("id").equals("2") && bundle.getString("active_pack_id").equals("1")) {
                        make_payment_btn.setVisibility(View.GONE);
                    }

                    // For example, an active plan named "Plus Trial" labels the button "Purchase",
                    // while one named "Plus" labels it "Renew".
                    if (active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                        make_payment_btn.setText("Purchase");
                    } else {
                        make_payment_btn.setText("Renew");
                    }

                    active_plan_tv.setVisibility((View.VISIBLE));
                    active_plan_tv.setText("You have an active " + active_pack_name + " plan till " + bundle.getString("active_pack_end_date"));

                    // Runs after the hide rules on purpose: a trial active plan makes the button
                    // visible again for plans "1" to "3", overriding a hide just above.
                    if (id.equalsIgnoreCase("3") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                        make_payment_btn.setVisibility(View.VISIBLE);
                    } else if (id.equalsIgnoreCase("2") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                        make_payment_btn.setVisibility(View.VISIBLE);
                    } else if (id.equalsIgnoreCase("1") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                        make_payment_btn.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (bundle.getString("active_pack_id").length() > 0) {

                        // Viewing a plan other than the active one uses the same rules; for
                        // example, viewing plan "3" while plan "1" is active hides the button,
                        // unless the active name contains "trial", in which case the checks below
                        // show it again. The label keeps the layout's text here.
                        if (bundle.getString("id").equals("3") && (bundle.getString("active_pack_id").equals("1") || bundle.getString("active_pack_id").equals("2"))) {
                            make_payment_btn.setVisibility(View.GONE);
                        }
                        if (bundle.getString("id").equals("2") && bundle.getString("active_pack_id").equals("1")) {
                            make_payment_btn.setVisibility(View.GONE);
                        }

                        active_plan_tv.setVisibility((View.VISIBLE));
                        active_plan_tv.setText("You have an active " + active_pack_name + " plan till " + bundle.getString("active_pack_end_date"));

                        if (id.equalsIgnoreCase("3") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                            make_payment_btn.setVisibility(View.VISIBLE);
                        } else if (id.equalsIgnoreCase("2") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                            make_payment_btn.setVisibility(View.VISIBLE);
                        } else if (id.equalsIgnoreCase("1") && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                            make_payment_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The "payment_duration" value is passed through utils_2.capitalize and appended after
            // "To be renewed ".
            price_desc_tv.setText("To be renewed " + utils_2.capitalize(bundle.getString("payment_duration")));

            // For example, a price of "499" and a duration of "month" give "INR 499 / month"; an
            // empty price keeps the layout's text.
            if (bundle.getString("price").length() > 0) {
                price_tv.setText("INR " + bundle.getString("price") + " / " + bundle.getString("duration"));
            }

            // Each of the five feature rows is shown with its text when its key is non-empty and
            // hidden otherwise.
            if (bundle.getString("feature1").length() > 0) {
                feature1_ll.setVisibility(View.VISIBLE);
                feature1_tv.setText(bundle.getString("feature1"));
            } else {
                feature1_ll.setVisibility(View.GONE);
            }

            if (bundle.getString("feature2").length() > 0) {
                feature2_ll.setVisibility(View.VISIBLE);
                feature2_tv.setText(bundle.getString("feature2"));
            } else {
                feature2_ll.setVisibility(View.GONE);
            }

            if (bundle.getString("feature3").length() > 0) {
                feature3_ll.setVisibility(View.VISIBLE);
                feature3_tv.setText(bundle.getString("feature3"));
            } else {
                feature3_ll.setVisibility(View.GONE);
            }

            if (bundle.getString("feature4").length() > 0) {
                feature4_ll.setVisibility(View.VISIBLE);
                feature4_tv.setText(bundle.getString("feature4"));
            } else {
                feature4_ll.setVisibility(View.GONE);
            }

            if (bundle.getString("feature5").length() > 0) {
                feature5_ll.setVisibility(View.VISIBLE);
                feature5_tv.setText(bundle.getString("feature5"));
            } else {
                feature5_ll.setVisibility(View.GONE);
            }

            // A non-empty title shows the first description block, with its body justified between
            // words and "short_desc" rendered as HTML; an empty title hides both the title row and
            // the body and clears the body text.
            if (bundle.getString("short_desc_title1").length() > 0) {
                feature_title1_ll.setVisibility(View.VISIBLE);
                feature_title1_tv.setText(bundle.getString("short_desc_title1"));

                // Justification is called directly from API 26; on older releases the same call is
                // tried and a NoSuchMethodError is swallowed, so the text keeps its default
                // alignment there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    feature_desc1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                } else {
                    try {
                        feature_desc1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    } catch (NoSuchMethodError e) {
                    }
                }

                // From API 24, fromHtml takes a mode flag and compact mode is used; older releases
                // use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    feature_desc1.setText(Html.fromHtml(bundle.getString("short_desc"), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    try {
                        feature_desc1.setText(Html.fromHtml(bundle.getString("short_desc")));
                    } catch (NoSuchMethodError e) {
                    }
                }

            } else {
                feature_title1_ll.setVisibility(View.GONE);
                feature_desc1.setVisibility(View.GONE);
                feature_desc1.setText("");
            }

            // Second description block, driven by "short_desc_title2" and "short_desc2" in the
            // same way as the first.
            if (bundle.getString("short_desc_title2").length() > 0) {
                feature_title2_ll.setVisibility(View.VISIBLE);
                feature_title2_tv.setText(bundle.getString("short_desc_title2"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    feature_desc2.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                } else {
                    try {
                        feature_desc2.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                    } catch (NoSuchMethodError e) {
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    feature_desc2.setText(Html.fromHtml(bundle.getString("short_desc2"), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    feature_desc2.setText(Html.fromHtml(bundle.getString("short_desc2")));
                }
            } else {
                feature_title2_ll.setVisibility(View.GONE);
                feature_desc2.setVisibility(View.GONE);
                feature_desc2.setText("");
            }

            // A non-empty video url labels both video buttons "<name> PLAN", shows the first video
            // row, and makes both rows and both buttons play that url; the second row is visible
            // only for the basic plan, as set above. An empty url hides the first row.
            if (bundle.getString("video_url").length() > 0) {
                plan_video_btn.setText(bundle.getString("name") + " PLAN");
                plan_video2_btn.setText(bundle.getString("name") + " PLAN");
                plan_video_ll.setVisibility(View.VISIBLE);

                plan_video_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.play_video(bundle.getString("video_url"));
                    }
                });

                plan_video_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the url before playing it, so the log shows which video was
                        // requested.
                        Log.d("log", "video url:" + bundle.getString("video_url"));
                        MainActivity.play_video(bundle.getString("video_url"));

                    }
                });

                plan_video2_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.play_video(bundle.getString("video_url"));
                    }
                });

                plan_video2_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.play_video(bundle.getString("video_url"));
                    }
                });


            } else {
                plan_video_ll.setVisibility(View.GONE);
            }

            // A signed-in user has audio stopped and is taken to FeedbackFragment with click_from
            // "ask_question" and the plan name; otherwise a sign-in prompt is shown.
            ask_question_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prefs.getInstance(getActivity()).is_logged_in()) {

                        MainActivity.stop_audio();

                        FeedbackFragment feedbackFrag = new FeedbackFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("click_from", "ask_question");
                        bundle1.putString("plan_name", bundle.getString("name"));
                        feedbackFrag.setArguments(bundle1);

                        FragmentManager myFragmentManager1 = (getFragmentManager());
                        FragmentTransaction fragmentTransaction = myFragmentManager1.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, feedbackFrag, "FEEDBACK_FRAG");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {

                        // Sign-in prompt: full-width dialog with a transparent window background
                        // so only the layout's own drawing shows. OK opens SigninFragment with
                        // go_to_page "payment" on the back stack, and cancel closes the dialog.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.alert_popup);
                        dialog.setTitle("Title...");

                        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView message = (TextView) dialog.findViewById(R.id.title_tv);
                        message.setText(getResources().getString(R.string.sign_in_alert));

                        TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_btn);
                        cancel_tv.setVisibility(View.VISIBLE);

                        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_btn);
                        ok_tv.setText(R.string.sign_in_alert_btn);

                        ok_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                SigninFragment signinFragment = new SigninFragment();
                                // This local bundle shadows the static field, so only the sign-in
                                // fragment's arguments are set and this screen's arguments are
                                // untouched.
                                Bundle bundle = new Bundle();
                                bundle.putString("go_to_page", "payment");
                                signinFragment.setArguments(bundle);

                                FragmentManager myFragmentManager = (getFragmentManager());
                                FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_container, signinFragment, "SIGN_IN_FRAG");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        });

                        dialog.show();

                        // The cancel listener is attached after show(), which still comes before
                        // any tap can reach the button.
                        cancel_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                }
            });

            // Trial request flow for a signed-in user, checked in this order: an active plan named
            // with "trial" gives "already in a trial"; a non-trial active plan with id "1", "2" or
            // "3" gives "valid package"; otherwise a trial already requested ("requested_trial" is
            // "yes") gives the "already requested" message, and a new request calls requestTrial.
            free_trail_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (prefs.getInstance(getActivity()).is_logged_in()) {

                                if (bundle.getString("requested_trial").equals("yes")) {
                                    if(active_pack_name.length() > 0 && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                                        Toast.makeText(Constants.activity, "You are already in a trial package", Toast.LENGTH_LONG).show();
                                    } else if(active_pack_name.length() > 0 && (active_pack_id.equals("1") || active_pack_id.equals("2") || active_pack_id.equals("3")) && !active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                                        Toast.makeText(Constants.activity, "You have a valid package already ", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(Constants.activity, "You have already requested for a trial. We will get back to you soon.", Toast.LENGTH_LONG).show();
                                    }

                                } else {

                                    if(active_pack_name.length() > 0 && active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                                        Toast.makeText(Constants.activity, "You are already in a trial package", Toast.LENGTH_LONG).show();
                                    } else if(active_pack_name.length() > 0 && !active_pack_name.toLowerCase().contains(search.toLowerCase()) && (active_pack_id.equals("1") || active_pack_id.equals("2") || active_pack_id.equals("3"))) {
                                        Toast.makeText(Constants.activity, "You have a valid package already ", Toast.LENGTH_LONG).show();
                                    } else {
                                        // For example, a user with no active plan who taps the
                                        // trial on plan "1" with trial_period "7" calls
                                        // requestTrial("1", "7").
                                        requestTrial(bundle.getString("id"), bundle.getString("trial_period"));
                                    }
                                }

                            } else {

                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.alert_popup);
                                dialog.setTitle("Title...");

                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                TextView message = (TextView) dialog.findViewById(R.id.title_tv);
                                message.setText(getResources().getString(R.string.sign_in_alert));

                                TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_btn);
                                cancel_tv.setVisibility(View.VISIBLE);

                                TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_btn);
                                ok_tv.setText(R.string.sign_in_alert_btn);

                                ok_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SigninFragment signinFragment = new SigninFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("go_to_page", "payment");
                                        signinFragment.setArguments(bundle);

                                        FragmentManager myFragmentManager = (getFragmentManager());
                                        FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, signinFragment, "SIGN_IN_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });

                                dialog.show();

                                cancel_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                            }
                        }
                    }

            );

            // Payment flow for a signed-in user: two dialogs are built, a payment-route choice and
            // an upgrade confirmation, and which one appears first depends on the active plan; a
            // user who is not signed in gets the sign-in prompt.
            make_payment_btn.setOnClickListener(new

                    View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (prefs.getInstance(getActivity()).is_logged_in()) {

                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.payment_alert_popup);
                                dialog.setTitle("Title...");

                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                TextView india_btn = (TextView) dialog.findViewById(R.id.india_btn);
                                TextView abroad_btn = (TextView) dialog.findViewById(R.id.abroad_btn);

                                // The India route pays through Instamojo, while the abroad route
                                // starts an in-app purchase for the plan on screen.
                                india_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        callInstaMojo();
                                    }
                                });

                                abroad_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        callInapp(bundle.getString("id"));
                                    }
                                });

                                //DIALOG FOR UPGRADE
                                final Dialog upgrade_dialog = new Dialog(getActivity());
                                upgrade_dialog.setContentView(R.layout.upgrade_alert);
                                upgrade_dialog.setTitle("Title...");

                                upgrade_dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                upgrade_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                // The alert names the current plan and the target plan, taken from
                                // active_pack_name and the bundle's "name".
                                String alert_msg = "You have a " + active_pack_name + " plan active. To upgrade to " + bundle.getString("name") + " plan click 'OK'. Contact support@vendor.example for refund inquiries. To stay with your current plan click ' Cancel'.";
                                TextView message = (TextView) upgrade_dialog.findViewById(R.id.upgrade_alert_tv);
                                message.setText(alert_msg);

                                TextView ok_btn = (TextView) upgrade_dialog.findViewById(R.id.ok_btn);
                                TextView cancel_btn = (TextView) upgrade_dialog.findViewById(R.id.cancel_btn);

                                // OK in the upgrade alert leads on to the payment-route dialog, so
                                // an upgrade still needs a payment route to be picked.
                                ok_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        upgrade_dialog.dismiss();
                                        dialog.show();
                                    }
                                });

                                cancel_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        upgrade_dialog.dismiss();
                                    }
                                });

                                // A trial active plan always goes straight to payment. Moving from
                                // active plan "3" to "2" or "1", or from "2" to "1", shows the
                                // upgrade alert first; for example, active "3" while viewing plan
                                // "1" shows it. Every other case, renewals included, goes straight
                                // to payment.
                                if(active_pack_name.toLowerCase().contains(search.toLowerCase())) {
                                    dialog.show();
                                } else if (bundle.getString("active_pack_id").equals("3") && (bundle.getString("id").equals("2") || bundle.getString("id").equals("1"))) {
                                    upgrade_dialog.show();
                                } else if (bundle.getString("active_pack_id").equals("2") && bundle.getString("id").equals("1")) {
                                    upgrade_dialog.show();
                                } else {
                                    dialog.show();
                                }

                            } else {

                                // Same sign-in prompt as in the question and trial handlers,
                                // opening SigninFragment with go_to_page "payment".
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.alert_popup);
                                dialog.setTitle("Title...");

                                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                TextView message = (TextView) dialog.findViewById(R.id.title_tv);
                                message.setText(getResources().getString(R.string.sign_in_alert));

                                TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_btn);
                                cancel_tv.setVisibility(View.VISIBLE);

                                TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_btn);
                                ok_tv.setText(R.string.sign_in_alert_btn);

                                ok_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SigninFragment signinFragment = new SigninFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("go_to_page", "payment");
                                        signinFragment.setArguments(bundle);

                                        FragmentManager myFragmentManager = (getFragmentManager());
                                        FragmentTransaction fragmentTransaction = myFragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_container, signinFragment, "SIGN_IN_FRAG");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });

                                dialog.show();

                                cancel_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                            }
                        }
                    }

            );
        }
    }

    //method to start the in-app purchase for the plan
    public void callInapp(String plan) {

        // Maps the plan id to a store product id: "1" to "premium_pack", "2" to "plus_pack" and
        // "3" to "basic_pack"; any other id starts no purchase.
        if(plan.equals("1")) {
            purchaseInapp("premium_pack");
        } else if(plan.equals("2")) {
            purchaseInapp("plus_pack");
        } else if(plan.equals("3")) {
            purchaseInapp("basic_pack");
        }
    }

    /**
     * Looks up one in-app product by id. The outcome of the purchase screen arrives later in
     * onPurchasesUpdated, not here.
     */
    public void purchaseInapp(final String plan) {

        List<String> skuList = new ArrayList<>();
        skuList.add(plan);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        Log.d("log", "inapp:" + skuDetailsList);

                        // A non-OK result or a null list launches nothing and shows the user
                        // nothing; otherwise each returned product opens the purchase screen on
                        // Constants.activity.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                mBillingClient.launchBillingFlow(Constants.activity, flowParams);
                            }
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void callInstaMojo() {
        // Buyer email, phone and name come from the stored user profile, and the amount from the
        // bundle's "final_amount".
        String email = prefs.getInstance(Constants.activity).get_user_email();
        String phone = prefs.getInstance(Constants.activity).get_user_mobile();
        String amount = bundle.getString("final_amount");
        // For example, a plan named "Premium" gives the purpose "Premium Package Purchase".
        String purpose = bundle.getString("name") + " Package Purchase";
        String buyername = prefs.getInstance(Constants.activity).get_user_name();

        callInstamojoPay(email, phone, amount, purpose, buyername);
    }

    //method to send requset for trial
    public void requestTrial(String pack_id, String period) {

        // Disables the trial button so repeated taps cannot send duplicate requests; nothing in
        // this class enables it again, so it stays disabled until the view is recreated.
        free_trail_btn.setClickable(false);
        free_trail_btn.setEnabled(false);

        // The query is appended directly to Constants.REQUEST_TRIAL_URL, so that constant must
        // already end where "user_id=" can follow; for example, user 42, pack "1" and period "7"
        // give "...user_id=42&package_id=1&period=7".
        String SERVER_URL = Constants.REQUEST_TRIAL_URL + "user_id=" + prefs.getInstance(Constants.activity).get_user_id() + "&package_id=" + pack_id + "&period=" + period;
        Log.d("log", "SERVER URL:" + SERVER_URL);

        // With a null request body, Volley sends this as a GET.
        JsonObjectRequest req = new JsonObjectRequest(SERVER_URL, null, new com.android.volley.Response.Listener<JSONObject>
                () {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    try {
                        // Expects {"result":[{...}]} and shows the first element's "error" when
                        // present, else its "message". Parse failures and network errors are
                        // swallowed, so the user sees nothing in those cases.
                        JSONArray arr = response.getJSONArray("result");
                        JSONObject objJson = arr.getJSONObject(0);

                        if(objJson.has("error")) {
                            Toast.makeText(getActivity(), objJson.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), objJson.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        queue.add(req);
    }

    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        // Registers the InstamojoPay receiver on Constants.activity for the
        // "ai.devsupport.instamojo" action so the library can deliver its payment outcome through
        // it.
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        Constants.activity.registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
            // SMS and email notices from the payment service are turned off for this order.
            pay.put("send_sms", false);
            pay.put("send_email", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run before start, because start receives the current listener field, which
        // initListener has just rebuilt.
        initListener();
        instamojoPay.start(Constants.activity, pay, listener);
    }

    // inistalizing the listener
    private void initListener() {
        // On success the wheel is shown and updatePackage("instamojo") records the plan on the
        // server; on failure a "Purchase Failed" toast is shown and the code and reason are not
        // used.
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("log", "instamojo response:" + response);
                progress_wheel.setVisibility(View.VISIBLE);
                updatePackage("instamojo");
            }

            @Override
            public void onFailure(int code, String reason) {
                Toast.makeText(Constants.activity, "Purchase Failed", Toast.LENGTH_LONG).show();
            }
        };
    }

    //method to update the package of the user
    public void updatePackage(String payment_from) {

        // The user id comes from stored preferences and the plan id from the bundle; purchase_type
        // defaults to "new".
        String user_id = prefs.getInstance(Constants.activity).get_user_id();
        String package_id = bundle.getString("id");
        String purchase_type = "new";

            // "renew" only when the plan being bought equals the active plan; for example, active
            // "2" buying "2" renews, while active "3" buying "1", or no active plan at all, counts
            // as "new", since equals(null) is false.
            if (package_id.equals(active_pack_id)) {
                purchase_type = "renew";
            } else {
                purchase_type = "new";
            }

        // For example, user 42 buying plan "1" through in-app billing in language "1" gives
        // "...user_id=42&package_id=1&payment_from=inapp&lang_id=1&device=android&purchase_type=new".
        String SERVER_URL = Constants.UPDATE_PACKAGE_URL + "user_id=" + user_id + "&package_id=" + package_id + "&payment_from=" + payment_from + "&lang_id=" + prefs.getInstance(Constants.activity).get_user_lang_id() + "&device=android&purchase_type=" + purchase_type;
        Log.d("log", "SERVER URL::" + SERVER_URL);

        JsonObjectRequest req = new JsonObjectRequest(SERVER_URL, null, new com.android.volley.Response.Listener<JSONObject>
                () {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    // Hide the progress wheel
                    progress_wheel.setVisibility(View.GONE);
                    Log.d("log", "trail requested:" + response);

                    try {
                        // Expects {"result":[{...}]}: the first element's "error" is shown if
                        // present, else its "success" text, and parse failures are swallowed.
                        JSONArray arr = response.getJSONArray("result");
                        JSONObject objJson = arr.getJSONObject(0);

                        if(objJson.has("error")) {
                            Toast.makeText(Constants.activity, objJson.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Constants.activity, objJson.getString("success"), Toast.LENGTH_LONG).show();
                            // On success the screen switches to the purchased plan: the question
                            // link is hidden, the active-plan line shows the server's "end_date",
                            // and the button reads "RENEW".
                            ask_question_bt.setVisibility(View.GONE);
                            make_payment_btn.setEnabled(true);
                            make_payment_btn.setClickable(true);
                            // Updating active_pack_name and active_pack_id here means a further
                            // purchase on this screen is sent as "renew" and is checked against
                            // the new plan.
                            active_pack_name = bundle.getString("name");
                            active_plan_tv.setText("You have an active " + bundle.getString("name") + " plan till " + objJson.getString("end_date"));
                            active_plan_tv.setVisibility(View.VISIBLE);
                            make_payment_btn.setText("RENEW");
                            active_pack_id = bundle.getString("id");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        queue.add(req);
    }

    /**
     * Called by the billing client for every purchase outcome, including cancellations and
     * failures. The history step and the result handling below run independently, and
     * updatePackage does not wait for any consumption to finish.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResults, @Nullable List<Purchase> purchases) {

        // Each in-app purchase found in the history is consumed, which lets the same one-time
        // product be bought again; consumption results are only logged.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesHistoryList) {
                Log.d("log", "inapp:getDeveloperPayload:"+billingResult.getResponseCode());

                for (PurchaseHistoryRecord purchase : purchasesHistoryList) {

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .setDeveloperPayload(purchase.getDeveloperPayload())
                                    .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            Log.d("log", "inapp:consume response:"+s);

                        }
                    });
                }
            }
        });

        Log.d("log", "inapp:onPurchasesUpdated:"+billingResults.getResponseCode());
        // OK with a non-null purchase list records the plan through updatePackage("inapp"); a user
        // cancel shows "Payment was cancelled", and any other code shows "Purchase Failed".
        if (billingResults.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            updatePackage("inapp");
        } else if (billingResults.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(Constants.activity, "Payment was cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(Constants.activity, "Purchase Failed", Toast.LENGTH_LONG).show();
        }
    }
}
