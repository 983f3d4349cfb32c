/*
 * Gives the Robolectric UI tests a shared base. Before each test it starts StandInServer, installs
 * AndroidKeyStoreStandIn and resets the app's static fields. A test then launches MainActivity
 * either fresh or with a language and a sign-in already stored in prefs. Requests finish on other
 * threads, so the helpers drain the main looper several times and poll conditions for up to ten
 * seconds instead of trusting one idle pass. The current screen is the last fragment in the
 * support fragment manager, and clicks assert that the view is shown. Seed changes go to a temp
 * file named by a system property, and the @After hook clears that property.
 */
package com.app.empowerji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import constants.Constants;
import constants.prefs;
import keystore.AndroidKeyStoreStandIn;
import server.StandInServer;

// Runs the app as a user would: MainActivity against the stand-in server, clicking the app's own views.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void freshState() {
        // The server and key store are set up before any launch, so MainActivity's startup
        // requests and key use find them in place.
        StandInServer.ensureStarted();
        AndroidKeyStoreStandIn.install();
        // the app keeps state in statics; a new install starts without it
        Constants.choose_lang_token = null;
        Constants.update_alert_called = false;
        Constants.user_id = null;
        Constants.from_search = "no";
        Constants.article_ids = "";
        Constants.article_id_arr.clear();
        MainActivity.update_alert_shown = false;
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume; idle then lets posted work
        // and early request callbacks run before the caller reads any view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    // a user who chose a language earlier (and, with an id, signed in earlier)
    protected MainActivity launchAs(String langId, String userId) {
        // Preferences are written before launch so MainActivity reads them at startup; a null
        // userId keeps the user a guest, and both language ids get the same value.
        prefs p = prefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        p.update_lang_id(langId);
        p.update_temp_lang_id(langId);
        if (userId != null) {
            p.setLogin(userId, "Test User", "secret1", "9876543210", "test@example.com", "", "", "", "Pune", "60-70", langId, "");
        }
        return launch();
    }

    protected void idle() {
        // Five rounds of draining the main looper with 10 ms sleeps between them, about 50 ms in
        // all, give background threads time to post results that one drain would miss.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms for up to 10000 ms, draining the looper before each check; once the
        // condition holds, idle runs once more so work set off by the change can settle, and on
        // timeout the assertion message names what was awaited, e.g. "timed out waiting for the
        // article".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                idle();
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    protected Fragment screen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment counts as the current screen; with none added this
        // gives null.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    protected void waitForScreen(Class<? extends Fragment> type) {
        // The getView check makes the wait last until the fragment has inflated its layout, not
        // just until it is added.
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The unchecked cast lets callers assign to any View subtype; a wrong type fails with
        // ClassCastException at the assignment, and an id not in the layout gives null.
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        click(view(id));
    }

    protected void click(View v) {
        // performClick works on hidden views too, so this assertion is what stops a click on
        // something the user could not see from passing.
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        idle();
    }

    protected void clickItem(int listId, int position) {
        AdapterView<?> list = view(listId);
        // A fresh row is built from the adapter instead of taken from the list's children, so a
        // position that is off screen can still be clicked; performItemClick then calls the list's
        // item listener directly.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // a failed request: the screen says so and its spinner stops
    protected void failureShown() {
        // The toast text and a hidden spinner (avi in the current screen's view) must hold
        // together; the toast is then reset so a later failureShown in the same test cannot match
        // this one.
        waitFor("the failure message", () -> string(R.string.request_failed).equals(toast()) && !screen().getView().findViewById(R.id.avi).isShown());
        ShadowToast.reset();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int resId) {
        return activity.getString(resId);
    }

    // every text the user can see now
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Walks depth first and drops any subtree that is not shown, keeping only TextViews with
        // non-empty text, in child order.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    @After
    public void defaultSeed() {
        // Clearing the property sends later tests back to the default seed file.
        System.clearProperty("empowerji.seed");
    }

    interface SeedChange {
        /**
         * A custom interface, because the java.util.function types do not let a lambda throw the
         * checked JSONException.
         */
        void apply(JSONObject seed) throws Exception;
    }

    // the stand-in server reloads its seed data with this change (undone after the test)
    protected static void useSeed(SeedChange change) throws Exception {
        // The default seed is read from a path relative to the working directory and changed in
        // memory. It is then written to a temp file that is deleted when the JVM exits, and the
        // property points at that file before ensureStarted.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/server/seed.json").toPath()), StandardCharsets.UTF_8));
        change.apply(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("empowerji.seed", file.getPath());
        StandInServer.ensureStarted();
    }
}
