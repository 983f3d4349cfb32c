/*
 * Runs the app as a returning user and checks Home and what branches from it: categories and their
 * search, drawer items and static pages, a language change, home audio and the help video, the
 * update alert and the pricing switch. It also covers offline taps, failed requests, an empty
 * category list and an empty banner list. openCategory taps a grid entry by its shown name and
 * waits for a different screen, and clickMenu and menuItem find drawer items by label tag.
 * homeAgain goes to Offers and back to get a new Home, and urlOpenedBy reports the url a tap opens
 * outside the app. waitForAnswers uses reflection to look at the shown fragment's own RequestQueue
 * fields and waits until none holds an unfinished request, so a test does not leave a screen
 * before its answers are in.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import constants.Constants;
import constants.prefs;
import fragments.ArticleBriefFragment;
import fragments.BookmarksFragment;
import fragments.CategoiesFragment;
import fragments.CategoryDetailsFragment;
import fragments.ChooseLanguageFragment;
import fragments.CommunityArticleListFragment;
import fragments.FeedbackFragment;
import fragments.HomeFragment;
import fragments.MessagesFragment;
import fragments.MyAccountFragment;
import fragments.MyfeedFragment;
import fragments.OffersFragment;
import fragments.PaymentFragment;
import fragments.RequestFragment;
import fragments.SearchListFragment;
import fragments.SettingsFragment;
import fragments.SigninFragment;
import fragments.StaticPageFragment;
import server.StandInServer;

// A later start (the first start is StartAndHomeTest's), home, categories, static pages,
// language, drawer, audio and help video, update alert; no network, failed requests, an empty category list and
// an empty banner list.
public class HomeAndMenuTest extends AppTest {

    @Test
    public void laterStartGoesStraightToHomeWithSettingsPagesAndBanner() {
        // Home is asserted right after launch, with no wait and no earlier screen.
        launchAs("1", null);
        assertTrue(screen() instanceof HomeFragment);
        GridView grid = view(R.id.category_gv);
        waitFor("the home categories", () -> grid.getCount() == 3);
        // Row 0 is built through the adapter; Health is the first home category.
        assertEquals("Health", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name_txt)).getText().toString());
        prefs p = prefs.getInstance(activity);
        // Waits for both the help video and the name of static page 4 before prefs are read.
        waitFor("the settings and static pages", () -> p.get_help_video().length() > 0 && p.get_static_page_name("4").length() > 0);
        assertEquals("yes", p.get_show_pricing());
        assertEquals("About us", p.get_static_page_name("1"));
        // the help overlay shows on the first visits; a tap hides it
        click(R.id.help_overlay_tv);
        assertEquals(View.GONE, view(R.id.help_overlay_tv).getVisibility());

        // A second launch, made after the settings are stored, shows the custom banner on Home.
        launch();
        waitForScreen(HomeFragment.class);
        assertTrue(view(R.id.custom_adview).isShown());
    }

    // an empty stored banner list: Home and the categories show no banner
    @Test
    public void emptyBannerListShowsNoBanner() throws Exception {
        // Empties custom_banner_arr in the seed.
        useSeed(seed -> seed.getJSONObject("settings").put("custom_banner_arr", new JSONArray()));
        launchAs("1", null);
        // Waiting for admob_status to read Custom makes sure the settings are stored, so a missing
        // banner below comes from the empty list.
        waitFor("the settings", () -> prefs.getInstance(activity).get_admob_status().equals("Custom"));
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
        // Home is checked after coming back as well as the categories screen.
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
    }

    /**
     * The first home category opens its two sub-categories, and the second of those opens details
     * with cat_id 32. Search from that level lists articles. The community-and-more path is then
     * walked by name down to a leaf, which opens the community posts with cat_id 631.
     */
    @Test
    public void categoryTapsOpenSubCategoriesTheNextScreenAndTheirSearch() {
        launchAs("1", null);
        GridView home = view(R.id.category_gv);
        waitFor("the home categories", () -> home.getCount() == 3);
        clickItem(R.id.category_gv, 0);
        waitForScreen(CategoiesFragment.class);
        // home_clicked_cat is a static field that the tap sets; 3 is the value expected for the
        // first home category.
        assertEquals(3, Constants.home_clicked_cat);
        GridView subs = view(R.id.category_gv);
        waitFor("the sub-categories of Health", () -> subs.getCount() == 2);
        assertEquals("Health", text(R.id.subcat_name_tv));
        clickItem(R.id.category_gv, 1);
        waitForScreen(CategoryDetailsFragment.class);
        assertEquals("32", screen().getArguments().getString("cat_id"));
        // The details screen is about to be left, so its own requests must finish first.
        waitForAnswers();

        activity.onBackPressed();
        waitForScreen(CategoiesFragment.class);
        type(R.id.search_et, "yoga");
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        // This article search shows its results in the ListView listview, while the Community
        // search in CommunityTest uses the grid list_gv.
        ListView found = view(R.id.listview);
        waitFor("the articles found", () -> found.getAdapter() != null && found.getCount() > 0);

        // community and more: Community, then Community Articles, then a leaf opens the community posts
        activity.onBackPressed();
        // Two backs: the search list to the categories, then the categories to Home.
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        // openCategory goes by the shown name, so these steps do not depend on grid positions.
        openCategory("Community");
        openCategory("Community Articles");
        openCategory("Life Stories");
        waitForScreen(CommunityArticleListFragment.class);
        // The leaf's id reaches the posts screen as a fragment argument.
        assertEquals("631", screen().getArguments().getString("cat_id"));
    }

    /**
     * The drawer items after MainActivity.MENU_ITEMS are the static pages. Each page opened shows
     * its name and its text, and only the first page shows the social icons, whose first button
     * opens a web url.
     */
    @Test
    public void drawerPagesShowTheServersTextAndPageOneItsSocialLinks() {
        launchAs("1", null);
        prefs p = prefs.getInstance(activity);
        GridView grid = view(R.id.category_gv);
        waitFor("home and the static pages", () -> grid.getCount() == 3 && p.get_static_page_name("4").length() > 0);
        String[][] pages = {{"About us", "EmpowerJi helps people over fifty"}, {"Support-ji", "Support-ji helps you"}, {"Keep going-ji", "Keep going-ji calls you"}};
        for (int i = 0; i < pages.length; i++) {
            click(R.id.menu_btn);
            // Page items come after the fixed menu items, so index MENU_ITEMS.length + i is the
            // i-th page.
            TextView item = (TextView) ((LinearLayout) view(R.id.menu_ll)).getChildAt(MainActivity.MENU_ITEMS.length + i);
            assertEquals(pages[i][0], item.getText().toString());
            click(item);
            waitForScreen(StaticPageFragment.class);
            // The page text being non-empty marks the page as loaded.
            waitFor(pages[i][0], () -> text(R.id.webview).length() > 0);
            assertEquals(pages[i][0], text(R.id.pagename_txt));
            assertTrue(text(R.id.webview).startsWith(pages[i][1]));
            // Social icons are expected only when i is 0.
            assertEquals(i == 0, view(R.id.social_icons).isShown());
            if (i == 0) {
                assertEquals("https://www.facebook.com/empowerji", urlOpenedBy(view(R.id.fb_btn)));
            }
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
        }
    }

    /**
     * The drawer is opened while the server is still up; only the static page's own request comes
     * after the stop.
     */
    @Test
    public void staticPageSaysWhenItsRequestFails() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", null);
        prefs p = prefs.getInstance(activity);
        waitFor("the static pages", () -> p.get_static_page_name("4").length() > 0);
        click(R.id.menu_btn);
        server.stop();
        // Index MENU_ITEMS.length is the first static page item.
        click(((LinearLayout) view(R.id.menu_ll)).getChildAt(MainActivity.MENU_ITEMS.length));
        waitForScreen(StaticPageFragment.class);
        failureShown();
    }

    /**
     * The first language starts checked. Picking the second and continuing stores lang id 2 in
     * prefs and on the server, and the menu and the home categories then show their text in that
     * language.
     */
    @Test
    public void languageChangedLaterIsSavedOnTheServerAndTheMenuFollows() throws Exception {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        clickMenu(R.string.menu_language);
        waitForScreen(ChooseLanguageFragment.class);
        ListView languages = view(R.id.lang_lv);
        waitFor("the languages", () -> languages.getCount() == 4);
        // Rows are read with getChildAt, so they must be laid out; row 0 is the current language.
        assertTrue(((CheckedTextView) languages.getChildAt(0).findViewById(R.id.lang_ctv)).isChecked());
        assertFalse(((CheckedTextView) languages.getChildAt(1).findViewById(R.id.lang_ctv)).isChecked());

        click(languages.getChildAt(1));
        click(R.id.continue_btn);
        waitForScreen(HomeFragment.class);
        assertEquals("2", prefs.getInstance(activity).get_user_lang_id());
        // The stored user at index 0 is the signed-in user, now with lang_id 2.
        assertEquals(2, server.stored("users").getJSONObject(0).getInt("lang_id"));
        assertEquals("होम", ((TextView) menuItem(R.string.menu_home)).getText().toString());
        GridView grid = view(R.id.category_gv);
        waitFor("the home categories", () -> grid.getCount() == 3);
        assertEquals("स्वास्थ्य", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name_txt)).getText().toString());
    }

    /**
     * With a signed-in user, Sign in is hidden. Each listed item opens its screen and closes the
     * drawer, and back returns to Home. After Log out, the account and log-out items are hidden
     * and Sign in opens its screen. Home from a deeper screen leaves an empty back stack.
     */
    @Test
    public void drawerOpensEachScreenAndFollowsTheLoginState() {
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        click(R.id.menu_btn);
        assertTrue(view(R.id.menu_ll).isShown());
        activity.onBackPressed();
        assertFalse(view(R.id.menu_ll).isShown());
        assertTrue(screen() instanceof HomeFragment);

        // Each entry pairs a label's string resource id with the fragment class that item should
        // open.
        Object[][] items = {{R.string.menu_account, MyAccountFragment.class}, {R.string.menu_myfeed, MyfeedFragment.class},
                {R.string.menu_articles, ArticleBriefFragment.class}, {R.string.menu_bookmarks, BookmarksFragment.class},
                {R.string.menu_messages, MessagesFragment.class}, {R.string.menu_offers, OffersFragment.class},
                {R.string.menu_packages, PaymentFragment.class}, {R.string.menu_feedback, FeedbackFragment.class},
                {R.string.menu_request, RequestFragment.class}, {R.string.menu_settings, SettingsFragment.class},
                {R.string.menu_language, ChooseLanguageFragment.class}};
        for (Object[] item : items) {
            assertFalse(menuItem(R.string.menu_sign_in).isShown());
            clickMenu((Integer) item[0]);
            // item[1] is only known as Object, so the cast to a Fragment class is unchecked.
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> type = (Class<? extends Fragment>) item[1];
            waitForScreen(type);
            // Each screen's requests finish before back, so no answer arrives for a screen that
            // has already been left.
            waitForAnswers();
            assertFalse(view(R.id.menu_ll).isShown());
            activity.onBackPressed();
            waitForScreen(HomeFragment.class);
        }

        clickMenu(R.string.menu_log_out);
        waitForScreen(HomeFragment.class);
        assertFalse(prefs.getInstance(activity).is_logged_in());
        click(R.id.menu_btn);
        assertFalse(menuItem(R.string.menu_account).isShown());
        assertFalse(menuItem(R.string.menu_log_out).isShown());
        click(menuItem(R.string.menu_sign_in));
        waitForScreen(SigninFragment.class);

        // from a deeper screen Home clears the way back
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        clickMenu(R.string.menu_home);
        waitForScreen(HomeFragment.class);
        // Home from the drawer leaves no entries on the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * With show_pricing set to no in the seed, the Packages item is hidden and prefs keep no.
     */
    @Test
    public void packagesItemFollowsTheServersShowPricing() throws Exception {
        useSeed(seed -> seed.getJSONObject("settings").put("show_pricing", "no"));
        launchAs("1", null);
        waitFor("the packages item hidden", () -> menuItem(R.string.menu_packages).getVisibility() == View.GONE);
        assertEquals("no", prefs.getInstance(activity).get_show_pricing());
    }

    /**
     * The media info provider records every data source the player is given and reports a 60000 ms
     * (60 s) length. Playing caches the server's audio file under a name starting with audio_ and
     * plays that cached file. Closing sets MainActivity.player to null and swaps the buttons back.
     */
    @Test
    public void homeAudioPlaysTheServersFileUntilClosedAndHelpOpensTheVideo() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        launchAs("1", null);
        prefs p = prefs.getInstance(activity);
        GridView grid = view(R.id.category_gv);
        waitFor("home and the settings", () -> grid.getCount() == 3 && p.get_audio_home(activity).length() > 0 && p.get_help_video().length() > 0);

        click(R.id.home_audio_btn_iv);
        waitFor("the audio playing", () -> view(R.id.home_audio_close_iv).isShown());
        assertTrue(MainActivity.player.isPlaying());
        // Exactly one cached audio file is expected, so cached[0] is the one played.
        File[] cached = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("audio_"));
        assertEquals(1, cached.length);
        // The server's file, read in full, must be as long as the cached copy.
        try (InputStream in = new URL(p.get_audio_home(activity)).openStream()) {
            assertEquals(in.readAllBytes().length, cached[0].length());
        }
        // The player was given only the cached file's path, once, and never the remote url.
        assertEquals(List.of(DataSource.toDataSource(cached[0].getPath())), played);

        click(R.id.home_audio_close_iv);
        assertNull(MainActivity.player);
        assertTrue(view(R.id.home_audio_btn_iv).isShown());
        assertFalse(view(R.id.home_audio_close_iv).isShown());

        // The help button opens the help video's url outside the app.
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", urlOpenedBy(view(R.id.bottom_help_iv)));
    }

    /**
     * Home is visited three times while a listener records requests to APP_VERSION_URL. When the
     * server has the same version, one request is made and no alert shows. When it has a newer
     * one, a second request is made, the alert shows, and Update opens the store page. On the
     * third visit no request is made, so asked stays at 2 and no alert shows.
     */
    @Test
    public void updateAlertShowsOnceAndOnlyWhenTheServerHasANewerVersion() {
        MainActivity.update_alert_shown = true; // this start's check waits until the listener below is in place
        launchAs("1", null);
        prefs p = prefs.getInstance(activity);
        GridView grid = view(R.id.category_gv);
        waitFor("home and the settings", () -> grid.getCount() == 3 && p.get_app_share_url().length() > 0);
        List<String> asked = new ArrayList<>();
        MainActivity.queue.addRequestFinishedListener(request -> {
            if (request.getUrl().startsWith(Constants.APP_VERSION_URL)) {
                asked.add(request.getUrl());
            }
        });
        // the server has this app's version: no alert
        MainActivity.update_alert_shown = false;
        // Reaching a new Home triggers the version check now that the flag is false.
        homeAgain();
        waitFor("the version answer", () -> asked.size() == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a newer version (a new start): the alert; Update opens the store
        StandInServer.ensureStarted().setLatestVersion(2, "2.0");
        MainActivity.update_alert_shown = false;
        homeAgain();
        waitFor("the update alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of EmpowerJi is available.", shadowOf(alert).getMessage().toString());
        assertEquals("https://play.google.com/store/apps/details?id=com.app.empowerji", urlOpenedBy(alert.getButton(AlertDialog.BUTTON_POSITIVE)));

        // not asked again
        ShadowAlertDialog.reset();
        // update_alert_shown is not reset this time, so this Home sends no version request.
        homeAgain();
        GridView again = view(R.id.category_gv);
        waitFor("the home categories", () -> again.getCount() == 3);
        assertEquals(2, asked.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineCategoryTapShowsNoInternet() {
        launchAs("1", null);
        GridView grid = view(R.id.category_gv);
        waitFor("the home categories", () -> grid.getCount() == 3);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Goes offline only after the categories are in, so the tap itself is what gets refused.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickItem(R.id.category_gv, 0);
        assertEquals(string(R.string.no_internet), toast());
        // The tap is refused before any screen opens.
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void emptyCategoryListShowsTheServersMessageAndGoesBack() throws Exception {
        // Removes the entries with ids 59, 60 and 1 from the seed's categories, so the
        // community-and-more tap finds none. The app shows the server's message and is back on
        // Home.
        useSeed(seed -> {
            JSONArray kept = new JSONArray();
            JSONArray all = seed.getJSONArray("categories");
            for (int i = 0; i < all.length(); i++) {
                if (!List.of(59, 60, 1).contains(all.getJSONObject(i).getInt("id"))) {
                    kept.put(all.getJSONObject(i));
                }
            }
            seed.put("categories", kept);
        });
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        click(R.id.community_and_mor_btn);
        waitFor("the server's message", () -> "No categories found".equals(toast()));
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void homeSaysWhenItsRequestsFail() {
        // Stops the server before launch, so Home's first requests fail; the spinner still has to
        // be hidden.
        StandInServer.ensureStarted().stop();
        launchAs("1", null);
        waitFor("the spinner hidden", () -> !view(R.id.progress_wheel).isShown());
        assertEquals(string(R.string.request_failed), toast());
    }

    @Test
    public void categoriesSayWhenTheirRequestFails() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", null);
        GridView grid = view(R.id.category_gv);
        waitFor("the home categories", () -> grid.getCount() == 3);
        // Home has loaded; from here the categories screen's own request is the one that fails.
        server.stop();
        clickItem(R.id.category_gv, 0);
        waitForScreen(CategoiesFragment.class);
        failureShown();
    }

    // taps the shown category of that name and waits for the screen it opens
    private void openCategory(String name) {
        // Keeps the current fragment, so the wait ends only when another screen has replaced it.
        Fragment before = screen();
        GridView grid = view(R.id.category_gv);
        // Labels are read through the adapter, so the grid must have rows first.
        waitFor(name, () -> grid.getAdapter() != null && grid.getCount() > 0);
        for (int i = 0; i < grid.getCount(); i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_txt);
            if (label.getText().toString().equals(name)) {
                clickItem(R.id.category_gv, i);
                waitFor("the screen after " + name, () -> screen() != before && screen().getView() != null);
                return;
            }
        }
        // No shown entry had that name.
        throw new AssertionError("no category " + name);
    }

    /**
     * Drawer items are tagged with their label's string resource id, so findViewWithTag finds them
     * by that int.
     */
    private View menuItem(int label) {
        return view(R.id.menu_ll).findViewWithTag(label);
    }

    // opens the drawer from Home and taps the item with that label
    private void clickMenu(int label) {
        click(R.id.menu_btn);
        click(menuItem(label));
    }

    // to the offers and back: a new Home
    private void homeAgain() {
        click(R.id.offers_btn);
        waitForScreen(OffersFragment.class);
        // Offers' requests finish first, so leaving does not make them fail.
        waitForAnswers();
        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
    }

    // waits until the screen's own requests are answered: a screen left before its answer fails to take it
    private void waitForAnswers() {
        Fragment shown = screen();
        waitFor("the answers to " + shown.getClass().getSimpleName(), () -> {
            // getDeclaredFields sees only the fields declared on the fragment's own class, not
            // inherited ones.
            for (Field field : shown.getClass().getDeclaredFields()) {
                if (field.getType() == RequestQueue.class) {
                    Object queue = ReflectionHelpers.getField(shown, field.getName());
                    // mCurrentRequests is the Volley queue's set of requests that have not
                    // finished yet; a null queue field counts as idle.
                    if (queue != null && !((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty()) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    // the url that a tap on the view opens outside the app
    private String urlOpenedBy(View v) {
        // The empty loop drains intents started earlier, so the next one read is the one this tap
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // opened earlier
        }
        click(v);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The tap must start an ACTION_VIEW intent; its data string is the url returned.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }
}
