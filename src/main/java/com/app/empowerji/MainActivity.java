/*
 * Hosts every screen in one fragment container with a side drawer. It also exposes static helpers
 * that fragments call through the static activity reference set in onCreate. onCreate builds the
 * drawer from label ids and static page ids, applies login state, settings and language to the
 * items, and then shows the language chooser until a language is stored, else Home. Navigation
 * goes through open, which stacks a screen, or go_home, which clears the back stack. Network calls
 * share one Volley queue, and a failed or unparsable response changes nothing. A request counter
 * lets only the latest audio download play.
 */
package com.app.empowerji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import constants.Constants;
import constants.prefs;
import fragments.ArticleBriefFragment;
import fragments.BookmarksFragment;
import fragments.ChooseLanguageFragment;
import fragments.FeedbackFragment;
import fragments.HomeFragment;
import fragments.MessagesFragment;
import fragments.MyAccountFragment;
import fragments.MyfeedFragment;
import fragments.OffersFragment;
import fragments.PaymentFragment;
import fragments.RequestFragment;
import fragments.SettingsFragment;
import fragments.SigninFragment;
import fragments.StaticPageFragment;
import utils.SscDbHelper;
import utils.utils_2;

/**
 * The static helpers below use the static activity that onCreate stores, so each needs onCreate to
 * have run first.
 */
public class MainActivity extends AppCompatActivity {

    // drawer items by their label; the static pages follow them
    static final int[] MENU_ITEMS = {R.string.menu_home, R.string.menu_sign_in, R.string.menu_account, R.string.menu_myfeed,
            R.string.menu_articles, R.string.menu_bookmarks, R.string.menu_messages, R.string.menu_offers, R.string.menu_packages,
            R.string.menu_feedback, R.string.menu_request, R.string.menu_settings, R.string.menu_language, R.string.menu_log_out};
    /**
     * Items shown only when logged in; set_menu shows these and hides sign-in, or the reverse.
     * Each is also in MENU_ITEMS, because set_menu finds items by the tags that loop gives them.
     */
    static final int[] USER_ITEMS = {R.string.menu_account, R.string.menu_myfeed, R.string.menu_bookmarks,
            R.string.menu_feedback, R.string.menu_settings, R.string.menu_log_out};
    /**
     * These page ids get items after all MENU_ITEMS, in this order, so child MENU_ITEMS.length + i
     * is STATIC_PAGES[i]. setmenu_lang relies on that position.
     */
    static final String[] STATIC_PAGES = {"1", "3", "4"};

    static MainActivity activity;
    static RequestQueue queue;
    static LinearLayout menu_ll;
    static MediaPlayer player;
    /**
     * Counts stop_audio calls. A download records the count when it starts and plays only if the
     * count is unchanged when it finishes. For example, a download starts at 0, stop_audio makes
     * the count 1, and the finished download sees 0 != 1 and is dropped.
     */
    static int audio_request = 0;
    /**
     * Static, so the version check runs at most once per process, even if the activity is
     * recreated.
     */
    static boolean update_alert_shown = false;
    // Home for screens with no listener of their own; they put it back, as the last screen's may stand there
    public static final View.OnClickListener home_listener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.go_home();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before the menu is built, because set_menu, hideMenu and setmenu_lang reach prefs
        // and views through this static.
        activity = this;
        Constants.activity = this;
        // what the push service's own start-up provider does on a device
        FirebaseApp.initializeApp(this);
        queue = Volley.newRequestQueue(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Home caches the static pages after the menu was built; name them now
                setmenu_lang();
                drawer.openDrawer(GravityCompat.START);
            }
        });
        // screens that show these buttons without a listener of their own get these
        toolbar.findViewById(R.id.home_btn).setOnClickListener(home_listener);
        toolbar.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Children are added in a fixed order, all MENU_ITEMS and then the static pages;
        // setmenu_lang indexes the page items by that order.
        menu_ll = (LinearLayout) findViewById(R.id.menu_ll);
        for (final int label : MENU_ITEMS) {
            add_menu_item(label, new View.OnClickListener() {
                public void onClick(View v) {
                    menu_click(label);
                }
            });
        }
        // Static page items all get tag 0, so menu_item cannot tell them apart; they are reached
        // by position instead.
        for (final String page_id : STATIC_PAGES) {
            add_menu_item(0, new View.OnClickListener() {
                public void onClick(View v) {
                    Fragment fragment = new StaticPageFragment();
                    Bundle args = new Bundle();
                    args.putString("page_id", page_id);
                    fragment.setArguments(args);
                    open(fragment, "STATIC_PAGE_FRAG");
                }
            });
        }
        // Visibility for login state and pricing is set first; setmenu_lang then names every item
        // and hides a static page whose cached name is empty.
        set_menu();
        hideMenu();
        setmenu_lang();

        // With no stored language id the chooser is shown instead of Home. Neither screen goes on
        // the back stack, so back from either leaves the activity.
        if (prefs.getInstance(this).get_user_lang_id().length() == 0) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ChooseLanguageFragment(), "CHOOSE_LANG_FRAG").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment(), "HOME_FRAG").commit();
        }
    }

    /**
     * The label resource id becomes the tag, which is how menu_item finds the item later. The text
     * is set by setmenu_lang, not here.
     */
    void add_menu_item(int label, View.OnClickListener listener) {
        TextView item = new TextView(this);
        item.setTag(label);
        item.setPadding(32, 28, 32, 28);
        item.setTextSize(18);
        item.setTextColor(0xFF212121);
        item.setOnClickListener(listener);
        menu_ll.addView(item);
    }

    /**
     * Home and log out navigate by themselves. Every other label builds a fragment and tag that
     * open then shows with a back stack entry; an unknown label does nothing.
     */
    void menu_click(int label) {
        Fragment fragment = null;
        String tag = null;
        if (label == R.string.menu_home) {
            go_home();
        } else if (label == R.string.menu_sign_in) {
            fragment = new SigninFragment();
            tag = "SIGN_IN_FRAG";
        } else if (label == R.string.menu_account) {
            fragment = new MyAccountFragment();
            tag = "MY_ACCOUNT_FRAG";
        } else if (label == R.string.menu_myfeed) {
            fragment = new MyfeedFragment();
            tag = "MYFEED_FRAG";
        } else if (label == R.string.menu_articles) {
            // Articles opens the brief list for a fixed category id, passing the Articles and Home
            // words as the category names.
            fragment = new ArticleBriefFragment();
            Bundle args = new Bundle();
            args.putString("cat_id", "3");
            args.putString("cat_name", getString(R.string.menu_articles));
            args.putString("main_cat_name", getString(R.string.menu_home));
            fragment.setArguments(args);
            tag = "ARTICLE_BRIEF_FRAG";
        } else if (label == R.string.menu_bookmarks) {
            fragment = new BookmarksFragment();
            tag = "BOOKMARKS_FRAG";
        } else if (label == R.string.menu_messages) {
            fragment = new MessagesFragment();
            tag = "MESSAGES_FRAG";
        } else if (label == R.string.menu_offers) {
            fragment = new OffersFragment();
            tag = "OFFERS_FRAG";
        } else if (label == R.string.menu_packages) {
            fragment = new PaymentFragment();
            tag = "PAYMENT_FRAG";
        } else if (label == R.string.menu_feedback) {
            fragment = new FeedbackFragment();
            Bundle args = new Bundle();
            args.putString("click_from", "menu");
            fragment.setArguments(args);
            tag = "FEEDBACK_FRAG";
        } else if (label == R.string.menu_request) {
            fragment = new RequestFragment();
            tag = "REQUEST_FRAG";
        } else if (label == R.string.menu_settings) {
            fragment = new SettingsFragment();
            tag = "SETTINGS_FRAG";
        } else if (label == R.string.menu_language) {
            fragment = new ChooseLanguageFragment();
            tag = "CHOOSE_LANG_FRAG";
        } else if (label == R.string.menu_log_out) {
            // Clears the stored login, then set_menu swaps the user items for sign-in before Home
            // is shown.
            prefs.getInstance(this).removeLogin();
            set_menu();
            go_home();
        }
        if (fragment != null) {
            open(fragment, tag);
        }
    }

    /**
     * Stops audio and closes the drawer before the replace. The transaction is added to the back
     * stack, so back returns to the screen it replaced.
     */
    void open(Fragment fragment, String tag) {
        stop_audio();
        close_drawer();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(null).commit();
    }

    /**
     * Pops every back stack entry immediately, one at a time, before Home replaces the container.
     * Home itself is not stacked, so back from it leaves the activity.
     */
    void go_home() {
        stop_audio();
        close_drawer();
        FragmentManager fm = getSupportFragmentManager();
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        fm.beginTransaction().replace(R.id.fragment_container, new HomeFragment(), "HOME_FRAG").commit();
    }

    void close_drawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it stop audio and take
     * the normal back step.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            stop_audio();
            super.onBackPressed();
        }
    }

    /**
     * findViewWithTag compares with equals, so a boxed label matches the Integer tag that
     * add_menu_item set.
     */
    static View menu_item(Object tag) {
        return menu_ll.findViewWithTag(tag);
    }

    // items for the login state
    public static void set_menu() {
        // Reads the login state from prefs on each call, so it must run again after any login or
        // logout.
        boolean logged_in = prefs.getInstance(activity).is_logged_in();
        for (int label : USER_ITEMS) {
            menu_item(label).setVisibility(logged_in ? View.VISIBLE : View.GONE);
        }
        menu_item(R.string.menu_sign_in).setVisibility(logged_in ? View.GONE : View.VISIBLE);
    }

    // items that depend on the settings
    public static void hideMenu() {
        // Packages is hidden only when show_pricing is exactly "no"; any other value shows it.
        menu_item(R.string.menu_packages).setVisibility(prefs.getInstance(activity).get_show_pricing().equals("no") ? View.GONE : View.VISIBLE);
    }

    // menu words in the chosen language; the static pages are named as the server named them
    public static void setmenu_lang() {
        String lang_id = prefs.getInstance(activity).get_user_lang_id();
        // Maps the language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives "gu",
        // and any other id gives "en".
        String lang_code = lang_id.equals("2") ? "hi" : lang_id.equals("3") ? "mi" : lang_id.equals("4") ? "gu" : "en";
        // A copy of the configuration with the new locale yields a context used only for these
        // labels; the activity's own locale is left unchanged.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(new Locale(lang_code));
        Context context = activity.createConfigurationContext(config);
        for (int label : MENU_ITEMS) {
            ((TextView) menu_item(label)).setText(context.getString(label));
        }
        // The child at MENU_ITEMS.length + i belongs to STATIC_PAGES[i]. With 14 menu items, page
        // "3" (i = 1) is child 15.
        for (int i = 0; i < STATIC_PAGES.length; i++) {
            String name = prefs.getInstance(activity).get_static_page_name(STATIC_PAGES[i]);
            TextView item = (TextView) menu_ll.getChildAt(MENU_ITEMS.length + i);
            item.setText(name);
            item.setVisibility(name.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // the analytics service is outside this app; the screen view is logged
    public static void send_google_track(String screen_name, Activity a) {
        Log.d("log", "screen view:" + screen_name);
    }

    /**
     * The menu button's count badge, looked up from the current activity on each call.
     */
    static Button badge() {
        return (Button) activity.findViewById(R.id.menu_notif_count_tv);
    }

    public static void hide_notf_count() {
        badge().setVisibility(View.GONE);
    }

    // unread messages shown on the menu button
    public static void getNotifications() {
        notification_count("");
    }

    // the messages screen counts as reading them
    public static void cancelNotification() {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        notification_count("&read=yes");
    }

    /**
     * Asks the server for the unread count for this device and language. The read argument is
     * appended as it is, so it must be empty or start with "&". A count of 3 shows "3" on the
     * badge, and 0 hides the badge.
     */
    static void notification_count(String read) {
        String url = Constants.NOTIFICATION_COUNT_URL + "device_id=" + utils_2.get_udid(activity) + "&lang_id=" + prefs.getInstance(activity).get_user_lang_id() + read;
        Log.d("log", "SERVER URL:" + url);
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the first result entry is read; a missing field throws, which leaves
                    // the badge as it was.
                    int count = response.getJSONArray("result").getJSONObject(0).getInt("count");
                    badge().setText("" + count);
                    badge().setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    // records the click on the server, then opens the url
    public static void offer_click(String id, String type, String url) {
        // The click is queued, and the url opens straight away without waiting for the server; the
        // response body is not read.
        String click_url = Constants.OFFER_CLICK_URL + "id=" + id + "&type=" + type + "&device_id=" + utils_2.get_udid(activity) + "&user_id=" + prefs.getInstance(activity).get_user_id();
        Log.d("log", "SERVER URL:" + click_url);
        queue.add(new JsonObjectRequest(click_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // "help" plays the help video from the settings, anything else is a video url
    public static void play_video(String what) {
        // An empty help video setting, or an empty url, opens nothing.
        String url = what.equals("help") ? prefs.getInstance(activity).get_help_video() : what;
        if (url.length() > 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // a page key ("home") or an audio file url: fetched to the cache, then played
    public static void download_audio(String what) {
        // Stopping first bumps audio_request, so an earlier download still running will not play
        // when it ends.
        stop_audio();
        // A value containing "://" is used as the url; anything else is a page key looked up in
        // prefs.
        final String url = what.contains("://") ? what : prefs.getInstance(activity).get_cat_audio(what, activity);
        final int request = audio_request;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The file name is the URL-encoded url, so each url maps to one cache file,
                    // and a later call for the same url plays that file without downloading.
                    final File file = new File(activity.getCacheDir(), "audio_" + URLEncoder.encode(url, "UTF-8"));
                    if (!file.exists()) {
                        InputStream in = new URL(url).openStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                    // Playback starts on the UI thread. The counter check drops this result if
                    // stop_audio ran while the file was downloading.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (request == audio_request) {
                                play_audio(file.getPath());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the download or file handling is logged, and the play and
                    // close icons return to the stopped state.
                    Log.d("log", "audio failed:" + e);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            show_audio_controls(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Prepares asynchronously, and the icons switch to playing only once onPrepared starts
     * playback. Completion, or an error during setup, releases the player through stop_audio.
     */
    static void play_audio(String path) {
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    show_audio_controls(true);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stop_audio();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop_audio();
        }
    }

    /**
     * The increment comes first and invalidates any pending download, even when nothing is
     * playing; the icons are reset in every case.
     */
    public static void stop_audio() {
        audio_request++;
        if (player != null) {
            player.release();
            player = null;
        }
        show_audio_controls(false);
    }

    // while audio plays its page shows the close icon in place of the play icon
    static void show_audio_controls(boolean playing) {
        // Each pair is a play icon and its close icon, one pair for Home and one for a category
        // page. A pair not on the current screen is skipped.
        int[][] controls = {{R.id.home_audio_btn_iv, R.id.home_audio_close_iv}, {R.id.cat_audio_iv, R.id.cat_audio_close_iv}};
        for (int[] pair : controls) {
            View play = activity.findViewById(pair[0]);
            View close = activity.findViewById(pair[1]);
            if (play != null && close != null) {
                play.setVisibility(playing ? View.GONE : View.VISIBLE);
                close.setVisibility(playing ? View.VISIBLE : View.GONE);
            }
        }
    }

    // settings for the user's language, as MyAccountFragment loads them
    public static void load_settings() {
        // SETTINGS_URL already carries a query, so the parameters start with "&". The user id is
        // added only when logged in.
        String url = Constants.SETTINGS_URL + "&lang_id=" + prefs.getInstance(activity).get_user_lang_id();
        if (prefs.getInstance(activity).is_logged_in()) {
            url += "&user_id=" + prefs.getInstance(activity).get_user_id();
        }
        Log.d("log", "SERVER URL:" + url);
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject s = response.getJSONArray("settings").getJSONObject(0);
                    // Every field is read before anything is saved, so one missing field throws,
                    // stores nothing and skips the rest of this block.
                    prefs.getInstance(activity).setSettings(s.getString("app_share_url"), s.getString("app_share_text"), s.getString("article_share_text"),
                            s.getString("admob_status"), s.getString("admob_id"),
                            s.getString("custom_banner_id"), s.getString("custom_banner"), s.getString("custom_banner_url"), s.getString("custom_banner_arr"),
                            s.getString("admob_inter"), s.getString("admob_inter_id"),
                            s.getString("custom_inter_id"), s.getString("custom_inter"), s.getString("custom_inter_url"), s.getString("custom_inter_arr"),
                            s.getInt("popup_interval"), s.getString("default_categories"),
                            s.getString("fb"), s.getString("twitter"), s.getString("gplus"), s.getString("help_video"),
                            s.getString("instagram"), s.getString("linkedin"), s.getString("mail"), s.getString("current_package_name"),
                            s.getString("current_package_id"), s.getString("show_pricing"));
                    // Applies the new show_pricing value to the menu.
                    hideMenu();
                    SscDbHelper db = new SscDbHelper(activity);
                    // Default categories are inserted only while the database holds no category.
                    // For example, "2,5" inserts "2" and "5".
                    if (!db.check_catid_exists() && s.getString("default_categories").length() > 0) {
                        for (String cat_id : s.getString("default_categories").split(",")) {
                            db.insert_cat_id(cat_id);
                        }
                    }
                    // Each audio entry stores a file url under its page key, which download_audio
                    // later looks up.
                    JSONArray audio = s.getJSONArray("audio");
                    for (int i = 0; i < audio.length(); i++) {
                        prefs.getInstance(activity).set_audio(audio.getJSONObject(i).getString("page"), audio.getJSONObject(i).getString("file"), activity);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    // once, when the server has a newer version than this app
    public static void show_update_alert() {
        // The flag is set before the request goes out, so even a failed request counts as the one
        // check.
        if (update_alert_shown) {
            return;
        }
        update_alert_shown = true;
        String url = Constants.APP_VERSION_URL + "device=android";
        Log.d("log", "SERVER URL:" + url);
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject version = response.getJSONArray("result").getJSONObject(0);
                    int own = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // Only a strictly higher server version code shows the dialog; Update opens
                    // the stored app share url.
                    if (version.getInt("version_code") > own) {
                        new AlertDialog.Builder(activity)
                                .setMessage(version.getString("message"))
                                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getInstance(activity).get_app_share_url())));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
