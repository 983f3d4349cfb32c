/*
 * Drives the article flows through MainActivity: category lists, the overview carousels, detail
 * screens, bookmarks, comments, three kinds of search, the feed settings and My Feed. Each test
 * launches through launchAs as a guest or a signed-in user. It moves between screens through the
 * drawer, grid and list clicks, and waits on fragment types and view contents because answers come
 * asynchronously. Failure cases stop the StandInServer partway and expect failureShown, and
 * several tests leave a screen before its answer to check that the late answer changes nothing.
 * The helpers at the end read titles from list rows and pager pages and find the shown page to
 * click.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import constants.prefs;
import fragments.ArticleBriefFragment;
import fragments.ArticleDetailFragment;
import fragments.ArticleFullListFragment;
import fragments.BookmarksFragment;
import fragments.CategoiesFragment;
import fragments.CategoryDetailsFragment;
import fragments.CommentFragment;
import fragments.HomeFragment;
import fragments.HomeSearchFragment;
import fragments.MyfeedFragment;
import fragments.PaymentFragment;
import fragments.ReadFullArticleFragment;
import fragments.SearchFragment;
import fragments.SearchListFragment;
import fragments.SettingsFragment;
import server.StandInServer;
import utils.SscDbHelper;

// Articles, bookmarks, comments, searches and the feed, from MainActivity against the stand-in server.
public class ArticlesTest extends AppTest {

    @Test
    public void categoryListOpensFreeArticlesAndSendsPaidOnesToThePackages() {
        openCategory(0, 0); // Health > Diet & Nutrition
        ListView list = view(R.id.cat_lv);
        // All four rows are pinned, including the empty title and the Hindi one, so the list must
        // keep every item in this order.
        assertEquals(List.of("Eating well after fifty", "Five foods for strong bones", "", "मधुमेह में सही आहार"), rowTitles(list));

        clickItem(R.id.cat_lv, 1); // paid, and the guest has no package
        // The latest dialog is the package prompt; its ok button leads to PaymentFragment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.see_all_learning), ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        waitForScreen(PaymentFragment.class);

        activity.onBackPressed();
        waitForScreen(CategoryDetailsFragment.class);
        // After back the list is built again, so the wait checks for all four rows before row 0,
        // the free article, is clicked.
        waitFor("the list again", () -> ((ListView) view(R.id.cat_lv)).getCount() == 4);
        clickItem(R.id.cat_lv, 0);
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the article", () -> text(R.id.title_txt).equals("Eating well after fifty"));
    }

    @Test
    public void categoryListSaysWhenItsRequestFailsAndTakesNoLateAnswer() {
        StandInServer server = StandInServer.ensureStarted();
        openCategory(0, -1); // Health
        // opened, and left before the answer
        AdapterView<?> grid = view(R.id.category_gv);
        // The grid click and executePendingTransactions open CategoryDetailsFragment without
        // idling the looper, so its request is still out when back is pressed.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen() instanceof CategoryDetailsFragment);
        activity.onBackPressed();
        // Half a second lets the abandoned answer arrive; the app must still settle on
        // CategoiesFragment.
        sleep(500);
        idle();
        waitForScreen(CategoiesFragment.class);

        // With the server stopped, the next category request fails and the detail screen must
        // report it.
        server.stop();
        clickItem(R.id.category_gv, 0);
        waitForScreen(CategoryDetailsFragment.class);
        failureShown();
    }

    @Test
    public void overviewFillsItsCarouselsAndOpensTheFullList() {
        // Timer threads are counted before launch to give the baseline for the last wait; they are
        // matched by the "Timer-" name prefix that java.util.Timer uses by default.
        long timers = timerThreads();
        launchAs("1", null);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        ViewPager top = view(R.id.pager_top), second = view(R.id.pager_second), third = view(R.id.pager_third);
        // All three pagers fill from separate answers, so the wait covers each adapter before any
        // titles are read.
        waitFor("the carousels", () -> top.getAdapter() != null && second.getAdapter() != null && third.getAdapter() != null);
        assertEquals(List.of("Eating well after fifty", "Morning yoga for beginners"), pageTitles(top));
        assertEquals(List.of("Five foods for strong bones", "Walking: the simplest exercise"), pageTitles(second));
        assertEquals(List.of("Morning yoga for beginners", "Eating well after fifty", "Five foods for strong bones"), pageTitles(third));

        ViewGroup dots = view(R.id.dots_indicator);
        // Two dots match the two pages of the top row; btn_next moves it from page 0 to page 1 and
        // the selected dot follows.
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        click(R.id.btn_next);
        assertEquals(1, top.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // the second row before any detail screen was opened: a paid article asks for a package, a free one opens
        click(page(second, "Five foods for strong bones"));
        waitForScreen(PaymentFragment.class);
        activity.onBackPressed();
        waitForScreen(ArticleBriefFragment.class);
        // The overview is built again after back, so the second pager is looked up afresh instead
        // of reusing the old reference.
        ViewPager second2 = view(R.id.pager_second);
        waitFor("the second row again", () -> second2.getAdapter() != null);
        click(page(second2, "Walking: the simplest exercise"));
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the article", () -> text(R.id.title_txt).equals("Walking: the simplest exercise"));

        activity.onBackPressed();
        waitForScreen(ArticleBriefFragment.class);
        // more_btn1 leads to the full list, which holds all four articles of the seed.
        click(R.id.more_btn1);
        waitForScreen(ArticleFullListFragment.class);
        ListView full = view(R.id.listview);
        waitFor("the full list", () -> full.getCount() > 0);
        assertEquals(List.of("Eating well after fifty", "Morning yoga for beginners", "Five foods for strong bones",
                "Walking: the simplest exercise"), rowTitles(full));
        // the overview was left three times: each of its auto-scroll timers stopped with it
        waitFor("the overview's timers stopped", () -> timerThreads() <= timers);
    }

    @Test
    public void detailShowsTheArticleItsVideoAndWalksToOthers() {
        openCategory(0, 1); // Health > Yoga & Exercise
        clickItem(R.id.cat_lv, 0);
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the article", () -> text(R.id.title_txt).equals("Morning yoga for beginners"));
        assertTrue(text(R.id.desc_txt).startsWith("Ten minutes of gentle stretching"));
        assertTrue(view(R.id.youtube_player_view).isShown());
        // visibleTexts reaches inside the player view, where the video id is shown as text.
        assertTrue(visibleTexts(view(R.id.youtube_player_view)).contains("YouTube video: v7AYKMP6rOE"));

        ViewPager related = view(R.id.pager_second);
        waitFor("the related row", () -> related.getAdapter() != null);
        click(page(related, "Walking: the simplest exercise"));
        // getView is checked first because the detail screen is replaced while the related article
        // opens.
        waitFor("the related article", () -> screen().getView() != null && text(R.id.title_txt).equals("Walking: the simplest exercise"));
        assertTrue(view(R.id.image).isShown());

        // previous walks the category list the user came from (the buttons are hidden on this screen)
        view(R.id.prev_btn).performClick();
        waitFor("the previous article", () -> text(R.id.title_txt).equals("Morning yoga for beginners"));

        // one press of the hardware back key leaves one screen: the first article again, not the list
        View root = screen().getView();
        // The key events go to the fragment's root view, not to activity.onBackPressed, and both
        // down and up are sent as a real key press would send them.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // The related and previous steps left several detail screens stacked; one press removes
        // only the top one, so a detail screen is still current.
        assertTrue(screen() instanceof ArticleDetailFragment);
    }

    @Test
    public void detailShowsTheArticleWhenTheStoredAdListsAreEmpty() throws Exception {
        // An empty custom banner list, custom interstitials with an empty list and a popup
        // interval of 1 make ad picking run over empty arrays on both detail screens.
        useSeed(seed -> seed.getJSONObject("settings").put("custom_banner_arr", new JSONArray())
                .put("admob_inter", "Custom").put("custom_inter_arr", new JSONArray()).put("popup_interval", 1));
        constants.Constants.admob_inter_show_count = 0; // a new install
        launchAs("1", null);
        openArticleFromOverview("Eating well after fifty"); // a custom banner is picked
        ViewPager related = view(R.id.pager_second);
        waitFor("the related row", () -> related.getAdapter() != null);
        click(page(related, "Morning yoga for beginners")); // the second article: a custom interstitial is due
        // Reaching the second article's title is the whole check: the empty ad lists must not stop
        // the screen from showing.
        waitFor("the related article", () -> screen().getView() != null && text(R.id.title_txt).equals("Morning yoga for beginners"));
    }

    @Test
    public void bookmarkTogglesTheArticleInTheBookmarksList() {
        launchAs("1", "1");
        openArticleFromOverview("Eating well after fifty");
        click(R.id.bookmark_btn);
        // bookmarked() reads which drawable the mark was made from, so this waits for the saved
        // state to show.
        waitFor("the bookmark mark", () -> bookmarked());

        activity.onBackPressed();
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.more_btn2);
        waitForScreen(BookmarksFragment.class);
        ListView list = view(R.id.listview);
        // The signed-in user had no bookmarks before this test, so exactly one row appears.
        waitFor("the bookmarks", () -> list.getCount() == 1);
        assertEquals(List.of("Eating well after fifty"), rowTitles(list));

        clickItem(R.id.listview, 0);
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the bookmarked article", () -> text(R.id.title_txt).equals("Eating well after fifty") && bookmarked());
        click(R.id.bookmark_btn);
        waitFor("the mark cleared", () -> !bookmarked());
        activity.onBackPressed();
        waitForScreen(BookmarksFragment.class);
        // With its only bookmark removed, the list shows the toast and is left with no adapter.
        waitFor("no bookmarks", () -> "No bookmarks found".equals(toast()));
        assertTrue(((ListView) view(R.id.listview)).getAdapter() == null);

        // Home still goes home once the article was left; a guest is then told to sign in
        click(R.id.home_btn);
        waitForScreen(HomeFragment.class);
        // Logging out through the drawer makes the user a guest, so the bookmarks screen must ask
        // for sign-in.
        drawer(R.string.menu_log_out);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.more_btn2);
        waitForScreen(BookmarksFragment.class);
        waitFor("the sign-in message", () -> "Please sign in to see your bookmarks".equals(toast()));
    }

    @Test
    public void readFullArticleOpensItsLinkInTheWebView() {
        launchAs("1", null);
        openArticleFromOverview("Eating well after fifty");
        click(R.id.read_full_btn);
        waitForScreen(ReadFullArticleFragment.class);
        WebView web = view(R.id.web_view);
        // The URL is read from the shadow WebView, so nothing is fetched; it is the article's link
        // from the seed.
        assertEquals("https://www.example.org/articles/eating-well-after-fifty", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void commentsListAndANewCommentComesFirst() {
        launchAs("1", "1");
        openArticleFromOverview("Eating well after fifty");
        click(R.id.comment_btn);
        waitForScreen(CommentFragment.class);
        ListView list = view(R.id.listview);
        // The article has two comments in the seed, and the text of the first row fixes their
        // order before a new one is posted.
        waitFor("the comments", () -> list.getCount() == 2);
        assertEquals("I have started eating more ragi.", commentAt(list, 0));

        click(R.id.btn_submit);
        // An empty comment is refused with the enter_comment_alert toast.
        assertEquals(string(R.string.enter_comment_alert), toast());

        type(R.id.comment_txt, "A clear and useful read");
        click(R.id.btn_submit);
        waitFor("the thanks", () -> "Thank you, your comment has been posted".equals(toast()));
        activity.onBackPressed();
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the comment button", () -> view(R.id.comment_btn).isShown());
        click(R.id.comment_btn);
        waitForScreen(CommentFragment.class);
        ListView again = view(R.id.listview);
        // Reopening loads the list again; the posted comment is now first of three.
        waitFor("three comments", () -> again.getCount() == 3);
        assertEquals("A clear and useful read", commentAt(again, 0));
    }

    @Test
    public void withoutTheServerCommentsSaySoAndKeepTheText() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", "1");
        openArticleFromOverview("Eating well after fifty");
        // Waiting for the comment button makes sure the article has loaded before the server
        // stops, so only the comment requests fail.
        waitFor("the comment button", () -> view(R.id.comment_btn).isShown());
        server.stop();
        click(R.id.comment_btn);
        waitForScreen(CommentFragment.class);
        failureShown();

        type(R.id.comment_txt, "A clear and useful read");
        click(R.id.btn_submit);
        waitFor("the post's failure", () -> string(R.string.request_failed).equals(toast()));
        // A failed post must leave the typed text in the box.
        assertEquals("A clear and useful read", text(R.id.comment_txt));
    }

    @Test
    public void articleSearchFindsByTitleOrTextAndSaysWhenNothingIs() {
        launchAs("1", null);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.search_btn);
        waitForScreen(SearchFragment.class);

        click(R.id.search_button);
        // An empty query only toasts.
        assertEquals("Enter Text to search", toast());

        // "OTP" finds "Spotting phone fraud", whose title lacks the word, so the match comes from
        // the article text.
        type(R.id.search_txt, "OTP");
        click(R.id.search_button);
        ListView list = view(R.id.listview);
        waitFor("the results", () -> list.getCount() > 0);
        assertEquals(List.of("Spotting phone fraud"), rowTitles(list));

        type(R.id.search_txt, "cricket");
        click(R.id.search_button);
        waitFor("no result", () -> "No results found".equals(toast()));
        // After an empty result the adapter is removed, so the earlier row does not stay on
        // screen.
        assertTrue(list.getAdapter() == null);
    }

    @Test
    public void withoutTheServerArticleSearchSaysSo() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", null);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        // Waiting for the top row lets the overview's own requests finish before the server stops,
        // so only the search fails.
        waitFor("the top row", () -> ((ViewPager) view(R.id.pager_top)).getAdapter() != null);
        click(R.id.search_btn);
        waitForScreen(SearchFragment.class);
        server.stop();
        type(R.id.search_txt, "OTP");
        click(R.id.search_button);
        failureShown();
    }

    @Test
    public void homeSearchFindsCategoriesAndArticles() {
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        click(R.id.search_btn_iv);
        // An empty query toasts enter_search_text and stays on Home.
        assertEquals(string(R.string.enter_search_text), toast());

        type(R.id.search_et, "pension");
        click(R.id.search_btn_iv);
        waitForScreen(HomeSearchFragment.class);
        AdapterView<?> cats = view(R.id.list_gv);
        ListView articles = view(R.id.listview);
        waitFor("the results", () -> cats.getAdapter() != null && articles.getAdapter() != null);
        // "pension" matches one category and three articles; position 2 below opens the third of
        // them.
        assertEquals(1, cats.getCount());
        assertEquals(List.of("Senior citizen savings schemes", "Planning your pension", "Old age pension scheme"), rowTitles(articles));

        clickItem(R.id.listview, 2);
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the article", () -> text(R.id.title_txt).equals("Old age pension scheme"));

        activity.onBackPressed();
        waitForScreen(HomeSearchFragment.class);
        waitFor("the categories again", () -> ((AdapterView<?>) view(R.id.list_gv)).getAdapter() != null);
        clickItem(R.id.list_gv, 0);
        waitForScreen(CategoryDetailsFragment.class);
        assertEquals("Savings & Pension", text(R.id.cat_name_tv));

        click(R.id.home_btn);
        waitForScreen(HomeFragment.class);
        type(R.id.search_et, "cricket");
        click(R.id.search_btn_iv);
        // A query with no match only toasts, and Home stays the current screen.
        waitFor("no result", () -> string(R.string.no_items_found).equals(toast()));
        waitForScreen(HomeFragment.class);
    }

    @Test
    public void searchWithinACategoryAndOnTheMorePage() {
        openCategory(0, -1); // Health
        type(R.id.search_et, "walk");
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        ListView list = view(R.id.listview);
        waitFor("the results", () -> list.getAdapter() != null);
        assertEquals(List.of("Walking: the simplest exercise"), rowTitles(list));

        drawer(R.string.menu_home);
        waitForScreen(HomeFragment.class);
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        type(R.id.search_et, "pension"); // only the "more" categories are searched
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        ListView more = view(R.id.listview);
        waitFor("the results", () -> more.getAdapter() != null);
        assertEquals(List.of("Old age pension scheme"), rowTitles(more));
        // The results screen hides its category grid for this search.
        assertFalse(view(R.id.list_gv).isShown());
    }

    @Test
    public void categorySearchSaysWhenItsRequestFailsAndTakesNoLateAnswer() {
        StandInServer server = StandInServer.ensureStarted();
        openCategory(0, -1); // Health
        // sent, and left before the answer
        type(R.id.search_et, "cricket");
        // The click is not followed by idle, and executePendingTransactions shows the results
        // screen at once, so the search is still pending when back is pressed.
        view(R.id.search_btn_iv).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen() instanceof SearchListFragment);
        activity.onBackPressed();
        // Half a second lets the abandoned answer arrive after the user has gone back.
        sleep(500);
        idle();
        waitForScreen(CategoiesFragment.class);

        server.stop();
        type(R.id.search_et, "walk");
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        failureShown();
    }

    // an empty stored banner list: the article list and both searches show no banner
    @Test
    public void emptyBannerListShowsNoBannerOnTheListAndTheSearches() throws Exception {
        useSeed(seed -> seed.getJSONObject("settings").put("custom_banner_arr", new JSONArray()));
        launchAs("1", null);
        // Waiting for the admob status to read "Custom" shows the seed settings were stored before
        // the searches run.
        waitFor("the settings", () -> prefs.getInstance(activity).get_admob_status().equals("Custom"));
        type(R.id.search_et, "pension");
        click(R.id.search_btn_iv);
        waitForScreen(HomeSearchFragment.class);
        // With the banner list empty, custom_adview stays hidden on each of the three screens
        // checked.
        assertFalse(view(R.id.custom_adview).isShown());
        AdapterView<?> cats = view(R.id.list_gv);
        waitFor("the results", () -> cats.getAdapter() != null);
        clickItem(R.id.list_gv, 0);
        waitForScreen(CategoryDetailsFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());

        click(R.id.home_btn);
        waitForScreen(HomeFragment.class);
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        type(R.id.search_et, "pension");
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
    }

    @Test
    public void feedCategoriesChosenInSettingsMakeMyFeed() {
        launchAs("1", "1");
        drawer(R.string.menu_settings);
        waitForScreen(SettingsFragment.class);
        ListView list = view(R.id.list);
        // More than four rows are needed because the clicks below reach index 4.
        waitFor("the categories", () -> list.getChildCount() > 4);
        SscDbHelper db = new SscDbHelper(activity);
        // SscDbHelper reads the locally stored feed category ids, which start as "31,41".
        assertEquals("31,41", db.get_cat_ids());

        click(list.getChildAt(1).findViewById(R.id.checkbox)); // Diet & Nutrition off
        click(list.getChildAt(2).findViewById(R.id.checkbox)); // Yoga & Exercise on
        click(list.getChildAt(4).findViewById(R.id.checkbox)); // Smartphone Basics off
        click(R.id.update_btn);
        waitForScreen(HomeFragment.class);
        assertEquals("Your feed is updated", toast());
        // After the three toggles only id 32 remains, and My Feed then lists the articles for it.
        assertEquals("32", db.get_cat_ids());

        drawer(R.string.menu_myfeed);
        waitForScreen(MyfeedFragment.class);
        ListView feed = view(R.id.listview);
        waitFor("the feed", () -> feed.getCount() > 0);
        assertEquals(List.of("Morning yoga for beginners", "Walking: the simplest exercise"), rowTitles(feed));
    }

    @Test
    public void leavingSettingsBeforeTheUpdateAnswerStaysWhereTheUserWent() {
        launchAs("1", "1");
        drawer(R.string.menu_settings);
        waitForScreen(SettingsFragment.class);
        waitFor("the categories", () -> ((ListView) view(R.id.list)).getChildCount() > 4);
        // The update is sent without idling and back follows at once, so its answer comes after
        // the user has left; the screen must stay on Home.
        view(R.id.update_btn).performClick();
        activity.onBackPressed();
        sleep(500);
        idle();
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void withoutTheServerSettingsAndMyFeedSaySo() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        // A feed id is stored first so My Feed has something to request once the server is gone.
        new SscDbHelper(activity).insert_cat_id("32");
        server.stop();
        drawer(R.string.menu_settings);
        waitForScreen(SettingsFragment.class);
        failureShown();

        activity.onBackPressed();
        waitForScreen(HomeFragment.class);
        drawer(R.string.menu_myfeed);
        waitForScreen(MyfeedFragment.class);
        failureShown();
    }

    @Test
    public void withoutNetworkTheArticleScreensOnlySaySo() {
        launchAs("1", null);
        openArticleFromOverview("Eating well after fifty");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; read_full_btn then only toasts,
        // and the detail screen stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.read_full_btn);
        assertEquals(string(R.string.no_internet), toast());
        assertTrue(screen() instanceof ArticleDetailFragment);
    }

    @Test
    public void withoutTheServerTheArticleScreensSayTheRequestFailed() {
        StandInServer server = StandInServer.ensureStarted();
        launchAs("1", null);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        ViewPager top = view(R.id.pager_top);
        waitFor("the top row", () -> top.getAdapter() != null);
        // The top row is loaded, so its page can still be clicked after the server stops, and the
        // detail screen's own request fails.
        server.stop();
        click(page(top, "Eating well after fifty"));
        waitForScreen(ArticleDetailFragment.class);
        failureShown();

        activity.onBackPressed();
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.more_btn1);
        waitForScreen(ArticleFullListFragment.class);
        failureShown();
        activity.onBackPressed();
        waitForScreen(ArticleBriefFragment.class);
        click(R.id.more_btn2);
        waitForScreen(BookmarksFragment.class);
        failureShown();

        // a new overview whose top row never came: it says so, and its next button can still be tapped
        click(R.id.home_btn);
        waitForScreen(HomeFragment.class);
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        // Only the toast is awaited here, not failureShown, because the overview's failure is
        // checked by its message alone.
        waitFor("the overview's failure", () -> string(R.string.request_failed).equals(toast()));
        // btn_next is clicked with no pages loaded; the test passes as long as this does not
        // throw.
        click(R.id.btn_next);
    }

    // ---- helpers

    private void drawer(int label) {
        // Opens the side menu, then clicks the entry view MainActivity.menu_item gives for the
        // label; click asserts that both are shown.
        click(R.id.menu_btn);
        click(MainActivity.menu_item(label));
    }

    // home grid item, then (unless -1) the sub-category, as a guest in English
    private void openCategory(int home, int sub) {
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        // The seed gives Home three categories; the count wait also ensures the grid is filled
        // before the click.
        waitFor("the home categories", () -> ((AdapterView<?>) view(R.id.category_gv)).getCount() == 3);
        clickItem(R.id.category_gv, home);
        waitForScreen(CategoiesFragment.class);
        waitFor("the sub-categories", () -> ((AdapterView<?>) view(R.id.category_gv)).getCount() > 0);
        if (sub >= 0) {
            clickItem(R.id.category_gv, sub);
            waitForScreen(CategoryDetailsFragment.class);
            waitFor("the articles", () -> ((ListView) view(R.id.cat_lv)).getCount() > 0);
        }
    }

    private void openArticleFromOverview(String title) {
        drawer(R.string.menu_articles);
        waitForScreen(ArticleBriefFragment.class);
        ViewPager top = view(R.id.pager_top);
        waitFor("the top row", () -> top.getAdapter() != null);
        click(page(top, title));
        waitForScreen(ArticleDetailFragment.class);
        waitFor("the article", () -> text(R.id.title_txt).equals(title));
    }

    private static long timerThreads() {
        // Counts the live threads whose name starts with "Timer-".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private boolean bookmarked() {
        View mark = view(R.id.bookmark_img);
        // getCreatedFromResId gives the drawable resource the background was built from, and that
        // is how the bookmark state is read.
        return shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.bookmarked;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A row is built fresh for each position, so items beyond the visible ones are
            // included.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title_txt)).getText().toString());
        }
        return titles;
    }

    private static String commentAt(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.comments)).getText().toString();
    }

    // titles of a pager's pages, in adapter order
    private List<String> pageTitles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is built with instantiateItem to read its title and destroyed at once, so
            // pages not on screen are read too.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            titles.add(((TextView) page.findViewById(R.id.title_txt)).getText().toString());
            pager.getAdapter().destroyItem(pager, i, page);
        }
        return titles;
    }

    // the shown page of a pager with this title
    private View page(ViewPager pager, String title) {
        // Only the pager's current children are searched, so the page must be one it has laid out;
        // a missing title fails the test with AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.title_txt)).getText().toString().equals(title)) {
                return page;
            }
        }
        throw new AssertionError("no page " + title + " in " + pager);
    }
}
