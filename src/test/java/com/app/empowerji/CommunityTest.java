/*
 * Drives the app with Robolectric from Home into the Community section and checks what its screens
 * show and what the server keeps. It covers post lists and details with like and unlike, sharing a
 * post, a searched-for picture category, gallery pictures with their like popup, failed requests,
 * an empty banner list and lost connectivity. Each test begins with openCommunity, which launches
 * the app and waits until the Community level shows its two entries. openPosts then goes one level
 * deeper, to a topic's post list. Tests that stop the server first get it from
 * StandInServer.ensureStarted, so the instance they stop is the one the app talks to. rowText
 * builds a row view from a list's adapter, so a row can be read even when it is not laid out on
 * screen.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import constants.prefs;
import fragments.CatCommunityPicFragment;
import fragments.CategoiesFragment;
import fragments.CommunityArticleDetailFragment;
import fragments.CommunityArticleListFragment;
import fragments.GalleryFragment;
import fragments.GalleryListFragment;
import fragments.SearchListFragment;
import fragments.ShareWithCommunityFragment;
import fragments.SigninFragment;
import server.StandInServer;

// Community posts and likes, sharing a post, community pictures, the gallery.
public class CommunityTest extends AppTest {

    // Home -> "community and more" (59, 60, 1) -> Community (1), whose grid holds 63 and 64
    private void openCommunity(String userId) {
        // A null userId opens the app with no signed-in user, which
        // guestWhoTapsShareIsSentToSignIn relies on to get the sign-in dialog.
        launchAs("1", userId);
        click(R.id.community_and_mor_btn);
        waitForScreen(CategoiesFragment.class);
        GridView more = view(R.id.category_gv);
        // rowText asks the adapter for position 2, so the wait holds until all three entries are
        // in; a shorter list would fail there rather than in the assertion.
        waitFor("community and more", () -> more.getCount() == 3);
        // Guards the index used on the next line: the click on position 2 is only right while
        // Community is the third entry.
        assertEquals("Community", rowText(more, 2, R.id.name_txt));
        clickItem(R.id.category_gv, 2);
        // The new level is a new CategoiesFragment that uses the same category_gv id, so checking
        // the screen type alone could pass on the old grid. The title, the count of two and
        // getView() != null together make sure the new level's views exist and are filled before
        // anything reads them.
        waitFor("the community's sub-categories", () -> screen().getView() != null && text(R.id.subcat_name_tv).equals("Community")
                && ((GridView) view(R.id.category_gv)).getCount() == 2);
    }

    // Community -> Community Articles (63) -> one of its topics -> that topic's posts
    private ListView openPosts(int topic) {
        // Position 0 of the Community level is Community Articles, whose own level also has two
        // topics.
        clickItem(R.id.category_gv, 0);
        waitFor("the community topics", () -> text(R.id.subcat_name_tv).equals("Community Articles")
                && ((GridView) view(R.id.category_gv)).getCount() == 2);
        // topic is a grid position on the Community Articles level; these tests pass 0 or 1.
        clickItem(R.id.category_gv, topic);
        waitForScreen(CommunityArticleListFragment.class);
        ListView posts = view(R.id.article_lv);
        // Only the presence of the adapter is awaited; callers assert the row count themselves.
        waitFor("the posts", () -> posts.getAdapter() != null);
        return posts;
    }

    /**
     * The like count goes 4 to 5 on the first tap and back to 4 on a second tap from a freshly
     * opened detail, with the local flag for post 201 going yes and then no, so the test ends with
     * the count it started with.
     */
    @Test
    public void postsListAndDetailLikesCountOnTheServer() {
        openCommunity("1");
        ListView posts = openPosts(0);
        assertEquals(2, posts.getCount());
        assertEquals("My first computer class at 70", rowText(posts, 0, R.id.title_txt));
        assertEquals("Submitted by Asha Patil", rowText(posts, 0, R.id.submitted_tv));

        // Row 0 is the post whose title and author were just checked.
        clickItem(R.id.article_lv, 0);
        waitForScreen(CommunityArticleDetailFragment.class);
        assertEquals("My first computer class at 70", text(R.id.article_title_tv));
        assertEquals("Submitted by Asha Patil", text(R.id.submitted_by_tv));
        assertEquals("4", text(R.id.likes_tv));
        click(R.id.like_iv);
        waitFor("the like", () -> text(R.id.likes_tv).equals("5"));
        // The liked state is kept in prefs per post id as the string yes or no, not as a boolean.
        assertEquals("yes", prefs.getInstance(activity).is_read_liked("201"));

        // the list is fetched again on the way back: the server kept the like
        activity.onBackPressed();
        // The count is part of the wait so it holds until the refetched list has its two posts
        // again, not just until the list screen is back.
        waitFor("the posts again", () -> screen() instanceof CommunityArticleListFragment && ((ListView) view(R.id.article_lv)).getCount() == 2);
        clickItem(R.id.article_lv, 0);
        waitForScreen(CommunityArticleDetailFragment.class);
        // The 5 is read after the list has been fetched again, so it shows that the server counted
        // the like, not only that the previous detail screen changed its text.
        assertEquals("5", text(R.id.likes_tv));
        // A tap on a post that is already liked unlikes it.
        click(R.id.like_iv);
        waitFor("the unlike", () -> text(R.id.likes_tv).equals("4"));
        assertEquals("no", prefs.getInstance(activity).is_read_liked("201"));
    }

    /**
     * The form checks the title first and the article text second, each with its own toast. With
     * both filled and the second topic chosen, the share returns to the Community level, and the
     * new post is the first row of that topic's list.
     */
    @Test
    public void signedInUserSharesAPostThatThenShowsInTheList() {
        openCommunity("1");
        click(R.id.share_btn);
        waitForScreen(ShareWithCommunityFragment.class);
        Spinner topics = view(R.id.topic_sr);
        // The topics arrive from the server, so the spinner is empty until then; setSelection(1)
        // below needs the second entry to exist.
        waitFor("the topics", () -> topics.getAdapter() != null && topics.getCount() == 2);

        // The form is still empty here, so this tap shows the title alert and not the article
        // alert.
        click(R.id.share_btn);
        assertEquals(string(R.string.enter_title_alert), toast());
        type(R.id.title_et, "Morning walks with friends");
        click(R.id.share_btn);
        assertEquals(string(R.string.enter_article_alert), toast());

        type(R.id.article_et, "We meet at six and walk round the lake.");
        // Picks the topic at position 1, the one that openPosts(1) opens further down to find the
        // new post.
        topics.setSelection(1);
        click(R.id.share_btn);
        // getView() != null makes sure the returned CategoiesFragment has its views before the
        // toast and the grid are read.
        waitFor("the share", () -> screen() instanceof CategoiesFragment && screen().getView() != null);
        assertEquals("Thank you for sharing with the community", toast());

        // openPosts taps position 0 right away, so this waits for the Community grid to be filled
        // again first.
        waitFor("the community again", () -> ((GridView) view(R.id.category_gv)).getCount() == 2);
        ListView posts = openPosts(1);
        assertEquals(2, posts.getCount());
        // The new post is row 0, ahead of the posts that were already there.
        assertEquals("Morning walks with friends", rowText(posts, 0, R.id.title_txt));
        // The author line names the signed-in user, not the author of the seeded posts checked in
        // the first test.
        assertEquals("Submitted by Test User", rowText(posts, 0, R.id.submitted_tv));
    }

    /**
     * With no signed-in user, Share opens a dialog with the sign-in alert instead of the share
     * form; its OK button leads to the sign-in screen.
     */
    @Test
    public void guestWhoTapsShareIsSentToSignIn() {
        openCommunity(null);
        click(R.id.share_btn);
        // getLatestDialog gives the most recently shown dialog, which is the one this Share tap
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.sign_in_alert), ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        click(dialog.findViewById(R.id.ok_btn));
        waitForScreen(SigninFragment.class);
    }

    // CatCommunityPicFragment opens from a leaf of Pictures (64) under Community (1); a search in
    // the Community finds Pictures, and that opens Pictures as a category level of its own.
    @Test
    public void communityPicturesOpenWithTheirNames() {
        // Runs without a signed-in user, since neither the search nor the picture screen needs
        // one.
        openCommunity(null);
        type(R.id.search_et, "pictures");
        click(R.id.search_btn_iv);
        waitForScreen(SearchListFragment.class);
        GridView found = view(R.id.list_gv);
        // The search term is expected to match exactly one entry, the Pictures category.
        waitFor("the search result", () -> found.getAdapter() != null && found.getCount() == 1);
        clickItem(R.id.list_gv, 0);
        // The count of two is the Pictures level's own children, and the getView check makes sure
        // that new level is in place before its title is read.
        waitFor("the Pictures level", () -> screen() instanceof CategoiesFragment && screen().getView() != null
                && ((GridView) view(R.id.category_gv)).getCount() == 2);
        assertEquals("Pictures", text(R.id.subcat_name_tv));

        // Position 0 is the Festivals leaf; the picture screen shows the leaf's name in
        // cat_name_tv and the parent's name in the toolbar.
        clickItem(R.id.category_gv, 0);
        waitForScreen(CatCommunityPicFragment.class);
        assertEquals("Festivals", text(R.id.cat_name_tv));
        assertEquals("Pictures", text(R.id.toolbar_title));
    }

    /**
     * Likes in the popup change three things at once: the popup's count (3 to 4), the stored flag
     * for picture 301 (no to yes), and the star label on the picture's grid row. A second tap
     * undoes all three. The test then opens and closes a second gallery to check it opens cleanly
     * after a popup.
     */
    @Test
    public void galleryPicturesAndTheirLikePopup() {
        openCommunity("1");
        clickItem(R.id.category_gv, 1);
        waitForScreen(GalleryListFragment.class);
        ListView galleries = view(R.id.cat_lv);
        waitFor("the galleries", () -> galleries.getAdapter() != null && galleries.getCount() == 2);
        clickItem(R.id.cat_lv, 0);
        waitForScreen(GalleryFragment.class);
        assertEquals("Pictures - Festivals", text(R.id.cat_name_tv));
        GridView pictures = view(R.id.gallery_gv);
        waitFor("the pictures", () -> pictures.getAdapter() != null && pictures.getCount() == 2);
        // The grid row shows a star sign followed by the like count, read here through the
        // adapter.
        assertEquals("\u2605 3", rowText(pictures, 0, R.id.likes_tv));

        clickItem(R.id.gallery_gv, 0);
        // Tapping a picture opens a Dialog rather than a new screen, so its views are looked up on
        // the dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView likes = popup.findViewById(R.id.likes_tv);
        assertEquals("Diwali lamps", ((TextView) popup.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Submitted by Asha Patil", ((TextView) popup.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("3", likes.getText().toString());
        click(popup.findViewById(R.id.like_iv));
        waitFor("the like", () -> likes.getText().toString().equals("4"));
        assertEquals("yes", prefs.getInstance(activity).is_image_liked("301"));
        // Rebuilding row 0 from the adapter shows the new count reached the grid's data as well as
        // the popup.
        assertEquals("\u2605 4", rowText(pictures, 0, R.id.likes_tv));
        click(popup.findViewById(R.id.like_iv));
        waitFor("the unlike", () -> likes.getText().toString().equals("3"));
        assertEquals("no", prefs.getInstance(activity).is_image_liked("301"));

        // a gallery opened after the popup on a later picture has no popup open
        popup.dismiss();
        // Position 1 is the later picture named in the comment above; back after it has to end on
        // the gallery list, as the next wait checks.
        clickItem(R.id.gallery_gv, 1);
        activity.onBackPressed();
        waitForScreen(GalleryListFragment.class);
        // The second gallery has a single picture, and its header joins the parent's name with its
        // own.
        clickItem(R.id.cat_lv, 1);
        waitForScreen(GalleryFragment.class);
        waitFor("the one picture", () -> ((GridView) view(R.id.gallery_gv)).getCount() == 1);
        assertEquals("Pictures - Nature", text(R.id.cat_name_tv));
    }

    // with the server gone the posts list says so and stops its spinner
    @Test
    public void aFailedPostListSaysSo() {
        // Keeps the running server so it can be stopped after the levels above the post list have
        // loaded.
        StandInServer server = StandInServer.ensureStarted();
        openCommunity("1");
        clickItem(R.id.category_gv, 0);
        waitFor("the community topics", () -> text(R.id.subcat_name_tv).equals("Community Articles")
                && ((GridView) view(R.id.category_gv)).getCount() == 2);
        // The levels above need the server, so it is stopped only now; the post list's request is
        // then the only one that fails.
        server.stop();
        clickItem(R.id.category_gv, 0);
        // The list screen still opens; what fails is its own request for posts.
        waitForScreen(CommunityArticleListFragment.class);
        failureShown();
    }

    // with the server gone a gallery and then the gallery list say so and stop their spinners
    @Test
    public void failedGalleryRequestsSaySo() {
        // Keeps the running server so it can be stopped once the gallery list has loaded.
        StandInServer server = StandInServer.ensureStarted();
        openCommunity("1");
        clickItem(R.id.category_gv, 1);
        waitForScreen(GalleryListFragment.class);
        ListView galleries = view(R.id.cat_lv);
        waitFor("the galleries", () -> galleries.getAdapter() != null && galleries.getCount() == 2);
        // From here the gallery's request fails, and so does the gallery list's new request after
        // back rebuilds that screen.
        server.stop();
        clickItem(R.id.cat_lv, 0);
        waitForScreen(GalleryFragment.class);
        failureShown();
        // Going back makes the gallery list load again, this time with no server, giving a second
        // failure to check.
        activity.onBackPressed();
        waitForScreen(GalleryListFragment.class);
        failureShown();
    }

    // an empty stored banner list: a gallery, its list, the community posts and a post show no banner
    @Test
    public void emptyBannerListShowsNoBannerInTheCommunity() throws Exception {
        // Empties custom_banner_arr in the seed before launch.
        useSeed(seed -> seed.getJSONObject("settings").put("custom_banner_arr", new JSONArray()));
        openCommunity("1");
        // Waiting until prefs hold [] makes sure the settings have arrived, so a missing banner
        // below is due to the empty list and not to settings that have not loaded yet.
        waitFor("the settings", () -> prefs.getInstance(activity).get_custom_banner_arr().equals("[]"));
        clickItem(R.id.category_gv, 1);
        waitForScreen(GalleryListFragment.class);
        ListView galleries = view(R.id.cat_lv);
        waitFor("the galleries", () -> galleries.getAdapter() != null && galleries.getCount() == 2);
        // Each of the four screens is checked on its own, since each shows its own custom_adview.
        assertFalse(view(R.id.custom_adview).isShown());
        clickItem(R.id.cat_lv, 0);
        waitForScreen(GalleryFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
        activity.onBackPressed();
        waitForScreen(GalleryListFragment.class);
        // Two backs: the gallery to its list, then the list to the Community level.
        activity.onBackPressed();
        waitFor("the community's sub-categories", () -> screen() instanceof CategoiesFragment && screen().getView() != null
                && ((GridView) view(R.id.category_gv)).getCount() == 2);

        // The returned list is not needed here; openPosts is used only to reach the posts screen.
        openPosts(0);
        assertFalse(view(R.id.custom_adview).isShown());
        clickItem(R.id.article_lv, 0);
        waitForScreen(CommunityArticleDetailFragment.class);
        assertFalse(view(R.id.custom_adview).isShown());
    }

    /**
     * Going offline is done by clearing the active network in Robolectric's connectivity shadow. A
     * tap on a category is refused with a toast and the screen does not change. Share still opens
     * its form, which then shows the same toast.
     */
    @Test
    public void withoutNetworkTheCommunitySaysSo() {
        openCommunity("1");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickItem(R.id.category_gv, 0);
        assertEquals(string(R.string.no_internet), toast());
        // The title still reads Community, so no new level was pushed.
        assertTrue(screen() instanceof CategoiesFragment);
        assertEquals("Community", text(R.id.subcat_name_tv));

        click(R.id.share_btn);
        // Unlike a category tap, Share still opens its screen, and the warning comes after it is
        // shown.
        waitForScreen(ShareWithCommunityFragment.class);
        assertEquals(string(R.string.no_internet), toast());
    }

    /**
     * Asks the adapter for a fresh row at that position, so rows that are off screen or not yet
     * laid out can still be read; the row must contain a TextView with that id.
     */
    private static String rowText(AdapterView<?> list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
