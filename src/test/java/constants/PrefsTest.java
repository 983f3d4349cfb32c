package constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final prefs p = prefs.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void keystore() {
        AndroidKeyStoreStandIn.install();
    }

    private void login() {
        p.setLogin("7", "Asha", "secret1", "9876543210", "asha@example.com", "3,4", "yes", "no", "Pune", "60-70", "2", "");
    }

    @Test
    public void logoutKeepsTheProfileButNotTheLogin() {
        login();
        assertTrue(p.is_logged_in());
        assertEquals("7", p.get_user_id());
        p.removeLogin();
        assertFalse(p.is_logged_in());
        assertEquals("", p.get_user_id());
        assertEquals("", p.get_user_email());
        assertEquals("Pune", p.get_user_city());
        assertEquals("60-70", p.get_age_group());
        assertEquals("2", p.get_user_lang_id());
        assertEquals("yes", p.get_support());
    }

    @Test
    public void keepSignedInKeepsTheEmailOverLogout() {
        login();
        assertTrue(p.keep_singned_in());
        p.removeLogin();
        assertEquals("asha@example.com", p.get_user_email());
        assertEquals("secret1", p.get_user_password());
        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("password", "");
        assertFalse(stored, stored.contains("secret1"));
    }

    @Test
    public void helpTooltipCountAddsUp() {
        p.help_tooltip_count(1, "home");
        p.help_tooltip_count(1, "home");
        p.help_tooltip_count(1, "cat");
        assertEquals(2, p.get_help_tooltip_count("home"));
        assertEquals(1, p.get_help_tooltip_count("cat"));
    }

    @Test
    public void likesAreRememberedPerItem() {
        p.like_image("41", "yes");
        p.like_read("31", "yes");
        p.like_read("31", "no");
        assertEquals("yes", p.is_image_liked("41"));
        assertEquals("", p.is_image_liked("31"));
        assertEquals("no", p.is_read_liked("31"));
    }
}
