/*
 * Robolectric UI tests that drive the real screens through sign-up, sign-in, password reset,
 * viewing and editing the account, changing the password and logging out. The app reaches the test
 * server at Constants.BASE_URL. Each test checks toasts and screen changes in the app, then reads
 * the server's stored state directly: api reads user records and savedDevice reads push
 * registrations. Stopping and restarting the server inside a test forces request failures, and
 * afterwards the server field must be replaced with the restarted instance.
 */
package com.app.empowerji;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import constants.Constants;
import constants.prefs;
import fragments.ChangePasswordFragment;
import fragments.ForgotPasswordFragment;
import fragments.HomeFragment;
import fragments.MyAccountFragment;
import fragments.ProfileFragment;
import fragments.SignUpFragment;
import fragments.SigninFragment;
import server.StandInServer;
import utils.SscDbHelper;
import utils.utils_2;

// Sign up, sign in and forgot password, my account and edit profile, change password, log out.
public class AccountTest extends AppTest {
    /**
     * Replaced after each restart so that stored() reads the running instance.
     */
    private StandInServer server;

    @Before
    public void server() {
        server = StandInServer.ensureStarted(); // started (and reset) already; kept to read what it saved
    }

    @Test
    public void signUpChecksEachFieldThenCreatesTheAccountAndSavesTheToken() throws Exception {
        launchAs("1", null);
        menu(R.string.menu_sign_in);
        waitForScreen(SigninFragment.class);
        click(R.id.link_signup);
        waitForScreen(SignUpFragment.class);
        // The create button becomes enabled only once the language list has arrived, so waiting on
        // it avoids pressing too early.
        waitFor("the language list", () -> view(R.id.btn_createaccount).isEnabled());

        expectToast(R.string.enter_full_name_alert);
        type(R.id.name_txt, "Asha Rao");
        type(R.id.email_txt, "asha@");
        expectToast(R.string.invalid_email_alert);
        type(R.id.email_txt, "test@example.com");
        expectToast(R.string.enter_mobile_num_alert);
        type(R.id.mobilenum_txt, "98765");
        expectToast(R.string.enter_valid_mob_alert);
        type(R.id.mobilenum_txt, "9123456780");
        expectToast(R.string.enter_password_alert);
        type(R.id.password_txt, "abc");
        expectToast(R.string.min_pass_alert);
        type(R.id.password_txt, "asha123");
        expectToast(R.string.enter_city_alert);
        type(R.id.city_et, "Nashik");
        expectToast(R.string.select_age_alert_compulsory);
        ((Spinner) view(R.id.age_sr)).setSelection(2);
        expectToast(R.string.agree_terms_alert);
        click(R.id.checkBox_agree);

        click(R.id.btn_createaccount);
        waitFor("the server's refusal", () -> "This e-mail is already registered".equals(toast()));
        assertFalse(prefs.getInstance(activity).is_logged_in());

        type(R.id.email_txt, "asha@example.com");
        click(R.id.btn_createaccount);
        waitForScreen(HomeFragment.class);
        prefs p = prefs.getInstance(activity);
        assertTrue(p.is_logged_in());
        assertEquals("Asha Rao", p.get_user_name());
        assertEquals("50 - 65", p.get_age_group());
        // Signing in directly against the server confirms the account exists there with the new
        // password and city.
        JSONObject signIn = api("sign_in?username=asha@example.com&password=asha123");
        assertEquals(p.get_user_id(), signIn.getString("user_id"));
        assertEquals("Nashik", signIn.getString("city"));
        // The push registration arrives separately after sign-up, so the test polls for it; its
        // token must then be the one Firebase gives this device.
        waitFor("the push token on the server", () -> savedDevice() != null && p.get_user_id().equals(savedDevice().optString("user_id")));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), savedDevice().optString("token"));
    }

    /**
     * Empty-field alerts are asserted at once, without waiting, because those checks run before
     * any request. The reset's success answer returns to sign-in by itself.
     */
    @Test
    public void forgotPasswordThenSignInWhereAWrongPasswordIsRefused() throws Exception {
        launchAs("1", null);
        menu(R.string.menu_sign_in);
        waitForScreen(SigninFragment.class);

        click(R.id.link_forgotpwd);
        waitForScreen(ForgotPasswordFragment.class);
        click(R.id.send_btn);
        assertEquals(string(R.string.enter_email_alert), toast());
        type(R.id.email_et, "test@example.com");
        click(R.id.send_btn);
        waitFor("the server's answer", () -> "Password reset instructions have been sent to test@example.com".equals(toast()));
        waitForScreen(SigninFragment.class);

        click(R.id.signin_btn);
        assertEquals(string(R.string.enter_email_alert), toast());
        type(R.id.email_txt, "test@example.com");
        click(R.id.signin_btn);
        assertEquals(string(R.string.enter_password_alert), toast());
        // A wrong password reaches the server, so the test waits for the refusal, and the app must
        // stay signed out.
        type(R.id.password_txt, "wrong1");
        click(R.id.signin_btn);
        waitFor("the server's refusal", () -> "Invalid username or password".equals(toast()));
        assertFalse(prefs.getInstance(activity).is_logged_in());

        type(R.id.password_txt, "secret1");
        click(R.id.signin_btn);
        waitForScreen(HomeFragment.class);
        assertTrue(prefs.getInstance(activity).is_logged_in());
        assertEquals("1", prefs.getInstance(activity).get_user_id());
        // Signing in as user 1 also writes that user's followed categories to the local store,
        // read back here in rowid order.
        assertEquals("31,41", new SscDbHelper(activity).get_cat_ids());
        waitFor("the push token on the server", () -> savedDevice() != null && "1".equals(savedDevice().optString("user_id")));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), savedDevice().optString("token"));
        // After sign-in the menu offers the account entry in place of sign-in.
        click(R.id.menu_btn);
        assertTrue(menuItem(R.string.menu_account).isShown());
        assertFalse(menuItem(R.string.menu_sign_in).isShown());
    }

    @Test
    public void myAccountShowsTheUserAndEditProfileSavesTheChanges() throws Exception {
        launchAs("1", "1");
        // The test first waits until the settings have been fetched, then removes the key. The
        // next wait then passes only after My account fetches and stores the setting again.
        waitFor("the settings", () -> prefs.getInstance(activity).get_show_pricing().equals("yes"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("show_pricing").commit();
        menu(R.string.menu_account);
        waitForScreen(MyAccountFragment.class);
        assertEquals("Hello, Test User", text(R.id.username));
        assertEquals("Your email : test@example.com", text(R.id.email_txt));
        assertEquals("Your phone : 9876543210", text(R.id.mobilenum_txt));
        waitFor("the settings", () -> prefs.getInstance(activity).get_show_pricing().equals("yes"));
        // The queue is read by reflection before leaving the screen, so its dispatcher threads can
        // be checked after My account goes away.
        RequestQueue accountQueue = ReflectionHelpers.getField(screen(), "queue");

        // the language list can't load: the wheel stops and the user is told
        server.stop();
        click(R.id.profile_btn);
        waitForScreen(ProfileFragment.class);
        waitFor("the failed language list", () -> string(R.string.request_failed).equals(toast()));
        // The failed request must also hide the progress wheel.
        assertFalse(view(R.id.progress_wheel).isShown());
        // My account's queue stopped with its view
        for (Thread dispatcher : ReflectionHelpers.<Thread[]>getField(accountQueue, "mDispatchers")) {
            waitFor("My account's queue to stop", () -> !dispatcher.isAlive());
        }
        activity.onBackPressed();
        waitForScreen(MyAccountFragment.class);
        // The server runs again before the profile is reopened.
        server = StandInServer.ensureStarted();

        click(R.id.profile_btn);
        waitForScreen(ProfileFragment.class);
        waitFor("the language list", () -> view(R.id.update_btn).isEnabled());
        assertEquals("Test User", text(R.id.name_txt));
        // Clearing the name, and then the city, shows each field's own alert.
        type(R.id.name_txt, "");
        click(R.id.update_btn);
        assertEquals(string(R.string.enter_name_alert), toast());
        type(R.id.name_txt, "Test Person");
        type(R.id.city_et, "");
        click(R.id.update_btn);
        assertEquals(string(R.string.enter_city_alert), toast());

        type(R.id.city_et, "Mumbai");
        ((Spinner) view(R.id.age_sr)).setSelection(2);
        ((Spinner) view(R.id.language_sr)).setSelection(2);
        // Lets pending main-thread work from the two spinner selections run before the server is
        // stopped.
        idle();
        server.stop();
        click(R.id.update_btn);
        waitFor("the failed update", () -> string(R.string.request_failed).equals(toast()));
        assertFalse(view(R.id.progress_wheel).isShown());
        server = StandInServer.ensureStarted();
        // The same form, retried once the server is back, now saves and returns to My account.
        click(R.id.update_btn);
        waitForScreen(MyAccountFragment.class);
        prefs p = prefs.getInstance(activity);
        assertEquals("Test Person", p.get_user_name());
        assertEquals("Mumbai", p.get_user_city());
        // Index 2 of the age and language spinners is saved as "65 - 75" and language id "2", both
        // on the device and on the server.
        assertEquals("65 - 75", p.get_age_group());
        assertEquals("2", p.get_user_lang_id());
        JSONObject user = api("sign_in?username=test@example.com&password=secret1");
        assertEquals("Test Person", user.getString("name"));
        assertEquals("Mumbai", user.getString("city"));
        assertEquals("65 - 75", user.getString("age_group"));
        assertEquals(2, user.getInt("lang_id"));
    }

    /**
     * Covers the device-side checks (new password missing, then too short), a network failure, a
     * wrong current password and then a success.
     */
    @Test
    public void changePasswordNeedsTheCurrentOneAndAGoodNewOne() throws Exception {
        launchAs("1", "1");
        menu(R.string.menu_account);
        waitForScreen(MyAccountFragment.class);
        click(R.id.change_pass);
        waitForScreen(ChangePasswordFragment.class);

        type(R.id.curpass, "secret1");
        click(R.id.update_btn);
        assertEquals(string(R.string.enter_new_pass_alert), toast());
        type(R.id.newpass, "abc");
        click(R.id.update_btn);
        assertEquals(string(R.string.min_pass_alert), toast());
        // With the server stopped, the tap must end in the failure toast with the spinner hidden.
        type(R.id.curpass, "wrong1");
        type(R.id.newpass, "Sun+Moon7");
        server.stop();
        click(R.id.update_btn);
        waitFor("the failed change", () -> string(R.string.request_failed).equals(toast()));
        assertFalse(view(R.id.avi).isShown());
        server = StandInServer.ensureStarted();
        click(R.id.update_btn);
        waitFor("the server's refusal", () -> "Current password is incorrect".equals(toast()));

        type(R.id.curpass, "secret1");
        click(R.id.update_btn);
        waitForScreen(MyAccountFragment.class);
        assertEquals("Your password has been changed", toast());
        assertEquals("Sun+Moon7", prefs.getInstance(activity).get_user_password());
        // Checked directly on the server: the old password now fails and the new one works. '+' is
        // sent as %2B here because a bare '+' in a query reads as a space.
        assertEquals("failed", api("sign_in?username=test@example.com&password=secret1").getString("login_status"));
        assertEquals("success", api("sign_in?username=test@example.com&password=Sun%2BMoon7").getString("login_status"));

        // left before the answer: the new password is still kept, and no second screen is left
        click(R.id.change_pass);
        waitForScreen(ChangePasswordFragment.class);
        type(R.id.curpass, "Sun+Moon7");
        type(R.id.newpass, "Star+Sky8");
        // The tap is followed at once by leaving the screen, so the answer arrives after the form
        // is gone.
        view(R.id.update_btn).performClick();
        activity.onBackPressed();
        waitFor("the kept password", () -> "Star+Sky8".equals(prefs.getInstance(activity).get_user_password()));
        assertTrue(screen() instanceof MyAccountFragment);
    }

    /**
     * After log out the menu shows only sign-in, and the message button prompts for sign-in.
     * Signing in with the phone number instead of the e-mail then reaches user 1.
     */
    @Test
    public void logOutTurnsTheMenuToTheGuestsAndSendsToSignIn() throws Exception {
        launchAs("1", "1");
        waitForScreen(HomeFragment.class);
        menu(R.string.menu_log_out);
        waitForScreen(HomeFragment.class);
        assertFalse(prefs.getInstance(activity).is_logged_in());
        click(R.id.menu_btn);
        assertTrue(menuItem(R.string.menu_sign_in).isShown());
        assertFalse(menuItem(R.string.menu_account).isShown());
        assertFalse(menuItem(R.string.menu_log_out).isShown());
        activity.onBackPressed();
        idle();

        click(R.id.send_msg_btn);
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(prompt.findViewById(R.id.ok_btn));
        waitForScreen(SigninFragment.class);
        // The e-mail field also accepts the mobile number as the username.
        type(R.id.email_txt, "9876543210");
        type(R.id.password_txt, "secret1");
        click(R.id.signin_btn);
        waitForScreen(HomeFragment.class);
        assertEquals("1", prefs.getInstance(activity).get_user_id());
    }

    /**
     * Opens the side menu, then taps the item with the given label.
     */
    private void menu(int label) {
        click(R.id.menu_btn);
        click(menuItem(label));
    }

    private View menuItem(int label) {
        // Menu items are found by a tag equal to their label's string resource id.
        return ((LinearLayout) view(R.id.menu_ll)).findViewWithTag(label);
    }

    /**
     * Presses create and checks the toast at once, so the alert must be raised without any
     * request.
     */
    private void expectToast(int message) {
        click(R.id.btn_createaccount);
        assertEquals(string(message), toast());
    }

    // what the server holds for this device (its user, push token, language)
    private JSONObject savedDevice() {
        try {
            JSONArray devices = server.stored("devices");
            for (int i = 0; i < devices.length(); i++) {
                // String.valueOf turns a null device id into "null", so the comparison never
                // throws.
                if (devices.getJSONObject(i).optString("device_id").equals(String.valueOf(utils_2.get_udid(activity)))) {
                    return devices.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // what the server answers now, element 0 of its result
    private static JSONObject api(String query) throws Exception {
        // A plain GET outside the app's Volley queue, decoded as UTF-8 JSON; the query passed in
        // must already be URL-encoded.
        try (InputStream in = new URL(Constants.BASE_URL + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONArray("result").getJSONObject(0);
        }
    }
}
