/*
 * Checks the feedback form, the support and keep-going requests, the messages list and its unread
 * badge against the server: what each screen shows, what the server stores and what prefs keep. A
 * server is made sure to be running before each test and is kept in a field, so a test can read
 * what it stored with server.stored or stop it to make the following requests fail. openFromMenu
 * opens the drawer and taps an item found by its label tag. registerInterest taps a request
 * button, agrees in its dialog and waits for the button to go.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import constants.prefs;
import fragments.FeedbackFragment;
import fragments.HomeFragment;
import fragments.MessagesFragment;
import fragments.RequestFragment;
import server.StandInServer;

// Feedback, support and keep-going requests, messages and the unread badge.
public class FeedbackAndMessagesTest extends AppTest {
    /**
     * Shared by the tests so they can read stored data and stop the server partway through.
     */
    private StandInServer server;

    @Before
    public void server() {
        // Runs before every test, so each one has a server it can read from or stop.
        server = StandInServer.ensureStarted();
    }

    /**
     * An empty form is refused with a toast. A sent form clears its field, and the server keeps
     * the user id, the text exactly as typed with its comma and ampersand, menu as where it came
     * from, and an empty plan name.
     */
    @Test
    public void feedbackIsStoredWithWhereItCameFrom() throws Exception {
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        openFromMenu(R.string.menu_feedback);
        waitForScreen(FeedbackFragment.class);

        click(R.id.btn_submit);
        assertEquals(string(R.string.enter_feedback_alert), toast());

        type(R.id.feedback_txt, "Bigger letters, please & thanks");
        click(R.id.btn_submit);
        // The thank-you toast comes only with the server's answer, so the test waits for it
        // instead of checking right after the click.
        waitFor("the server's answer", () -> "Thank you for your feedback".equals(toast()));
        assertEquals("", text(R.id.feedback_txt));
        // Index 0 is the first and, in this test, the only feedback stored.
        JSONObject stored = server.stored("feedback").getJSONObject(0);
        assertEquals(1, stored.getInt("user_id"));
        assertEquals("Bigger letters, please & thanks", stored.getString("feedback"));
        assertEquals("menu", stored.getString("click_from"));
        assertEquals("", stored.getString("plan_name"));
    }

    /**
     * Each request is confirmed in a dialog. After the server answers, the button hides and prefs
     * hold yes, and the server keeps support and then keep_going in that order. Opening the screen
     * again from the menu shows both buttons hidden, so the hidden state outlasts the screen that
     * hid them.
     */
    @Test
    public void requestsShowTheServersTextsAndHideTheirButtonsForGood() throws Exception {
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        openFromMenu(R.string.menu_request);
        waitForScreen(RequestFragment.class);
        // The wait holds until both texts start with the server's wording, which shows they have
        // been loaded.
        waitFor("the server's texts", () -> text(R.id.support_txt).startsWith("Support-ji helps you with forms")
                && text(R.id.keep_going_txt).startsWith("Keep going-ji calls you regularly"));

        registerInterest(R.id.support_req_btn);
        registerInterest(R.id.keep_coming_req_btn);
        assertEquals("yes", prefs.getInstance(activity).get_support());
        assertEquals("yes", prefs.getInstance(activity).get_keep_going());
        JSONArray requests = server.stored("requests");
        assertEquals(2, requests.length());
        assertEquals("support", requests.getJSONObject(0).getString("req_type"));
        assertEquals("keep_going", requests.getJSONObject(1).getString("req_type"));

        openFromMenu(R.string.menu_request);
        // A back stack count of two shows that a second RequestFragment was pushed on top of the
        // first, so the checks below read the new screen.
        waitFor("the screen again", () -> screen() instanceof RequestFragment && activity.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertEquals(View.GONE, view(R.id.support_req_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.keep_coming_req_btn).getVisibility());
    }

    /**
     * With no signed-in user, Home shows a badge of 2 unread messages. A listener counts finished
     * requests whose url contains notification_count. The first finishes while the messages are
     * shown, the second after going back to Home, and after that the badge is hidden.
     */
    @Test
    public void messagesListTheServersMessagesAndClearTheBadge() {
        launchAs("1", null);
        waitForScreen(HomeFragment.class);
        waitFor("the unread badge", () -> view(R.id.menu_notif_count_tv).isShown());
        assertEquals("2", text(R.id.menu_notif_count_tv));
        // A one-element array, so the lambda below can change the count.
        int[] counts = {0};
        // MainActivity.queue is a static Volley queue; this listener is called for every request
        // on it that finishes and counts only the notification_count ones.
        MainActivity.queue.addRequestFinishedListener(request -> counts[0] += request.getUrl().contains("notification_count") ? 1 : 0);

        openFromMenu(R.string.menu_messages);
        waitForScreen(MessagesFragment.class);
        ListView messages = view(R.id.messages_lv);
        waitFor("the messages", () -> messages.getCount() == 2);
        // getChildAt reads a laid-out row; row 0 is the newest message.
        View newest = messages.getChildAt(0);
        assertEquals("New: online safety videos", text(newest, R.id.title_tv));
        assertEquals("Learn to spot phone fraud in our new videos.", text(newest, R.id.description_tv));
        // Date and time are set in separate views, each in its own format.
        assertEquals("08 Mar 2024", text(newest, R.id.date_tv));
        assertEquals("09:30 AM", text(newest, R.id.time_tv));

        // The first counted request has to finish before leaving, so the second one can only come
        // from Home's return.
        waitFor("the messages marked read", () -> counts[0] == 1);
        click(R.id.back_btn);
        waitForScreen(HomeFragment.class);
        waitFor("the count again", () -> counts[0] == 2);
        assertEquals(View.GONE, view(R.id.menu_notif_count_tv).getVisibility());
    }

    /**
     * With no network, both forms refuse with the no-internet toast, and the server ends with no
     * feedback and no requests stored. The request screen still shows its support text.
     */
    @Test
    public void withoutNetworkFeedbackAndRequestsSaySo() {
        launchAs("1", "1");
        // Waits until static page 3 has an id in prefs before the network is cut.
        waitFor("the static pages", () -> prefs.getInstance(activity).get_static_page_id("3").length() > 0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        openFromMenu(R.string.menu_feedback);
        waitForScreen(FeedbackFragment.class);
        type(R.id.feedback_txt, "Hello");
        click(R.id.btn_submit);
        assertEquals(string(R.string.no_internet), toast());

        click(R.id.back_btn);
        waitForScreen(HomeFragment.class);
        openFromMenu(R.string.menu_request);
        waitForScreen(RequestFragment.class);
        assertTrue(text(R.id.support_txt).startsWith("Support-ji helps you with forms"));
        click(R.id.support_req_btn);
        assertEquals(string(R.string.no_internet), toast());
        // Both stored lists being empty shows that neither tap sent anything.
        assertTrue(server.stored("feedback").length() == 0 && server.stored("requests").length() == 0);
    }

    // with the server gone each screen says so, stops its spinner and records nothing
    @Test
    public void failedRequestsSaySo() {
        // Waits for the same start-up data as the offline test, so only requests made after the
        // server stops can fail.
        launchAs("1", "1");
        waitFor("the static pages", () -> prefs.getInstance(activity).get_static_page_id("3").length() > 0);
        server.stop();
        openFromMenu(R.string.menu_feedback);
        waitForScreen(FeedbackFragment.class);
        type(R.id.feedback_txt, "Hello");
        click(R.id.btn_submit);
        failureShown();
        // After the failure the submit button is still shown, so the feedback can be sent again.
        assertTrue(view(R.id.btn_submit).isShown());

        click(R.id.back_btn);
        waitForScreen(HomeFragment.class);
        openFromMenu(R.string.menu_request);
        waitForScreen(RequestFragment.class);
        failureShown();
        click(R.id.support_req_btn);
        // The request is sent only after the positive button in the confirm dialog, so the failure
        // shows after this tap.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        failureShown();
        assertTrue(view(R.id.support_req_btn).isShown());
        // The support flag stays an empty string, not no, because nothing was stored for it.
        assertEquals("", prefs.getInstance(activity).get_support());

        openFromMenu(R.string.menu_messages);
        waitForScreen(MessagesFragment.class);
        // The messages screen also opens and shows its failure.
        failureShown();
    }

    /**
     * Opens the drawer and taps the item tagged with the label's string resource id.
     */
    private void openFromMenu(int label) {
        click(R.id.menu_btn);
        click(view(R.id.menu_ll).findViewWithTag(label));
    }

    /**
     * Reads a TextView inside the given row only, not from the whole screen.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // taps the button, agrees in the dialog, and waits for the server's answer to hide the button
    private void registerInterest(int button) {
        click(button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The button's going away is what the wait watches, so the test moves on only after that.
        waitFor("the button to go", () -> view(button).getVisibility() == View.GONE);
        // Both request types end their toast the same way, so only that ending is checked.
        assertTrue(toast().endsWith("has been recorded."));
    }
}
