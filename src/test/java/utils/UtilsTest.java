package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fragments.SignUpFragment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void feedCategoriesAreAddedRemovedAndListed() {
        SscDbHelper db = new SscDbHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.check_catid_exists());
        assertEquals("", db.get_cat_ids());
        db.insert_cat_id("3");
        db.insert_cat_id("5");
        db.insert_cat_id("3");
        assertEquals("3,5", db.get_cat_ids());
        assertTrue(db.is_category_id_exists("5"));
        db.delete_cat_id("5");
        assertFalse(db.is_category_id_exists("5"));
        assertTrue(db.check_catid_exists());
        db.deletecattable();
        assertFalse(db.check_catid_exists());
    }

    @Test
    public void emailAndMobileChecks() {
        assertTrue(utils_2.isValidEmaillId("asha@example.com"));
        assertFalse(utils_2.isValidEmaillId("asha@"));
        assertFalse(utils_2.isValidEmaillId(""));
        assertTrue(SignUpFragment.isValidMobile("9876543210"));
        assertFalse(SignUpFragment.isValidMobile("98765"));
        assertFalse(SignUpFragment.isValidMobile("phonenumber"));
    }
}
