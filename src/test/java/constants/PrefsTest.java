package constants;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    @Test
    public void placeholder() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("", prefs.getInstance(c).get_user_lang_id());
    }
}
