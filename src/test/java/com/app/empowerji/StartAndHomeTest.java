/*
 * Runs a first start: continuing with no language chosen only shows a toast; picking the second
 * language then stores id "2" and opens Home with three categories.
 */
package com.app.empowerji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import constants.prefs;
import fragments.ChooseLanguageFragment;
import fragments.HomeFragment;

public class StartAndHomeTest extends AppTest {

    @Test
    public void firstStartChoosesALanguageThenShowsHome() {
        launch();
        assertTrue(screen() instanceof ChooseLanguageFragment);
        ListView languages = view(R.id.lang_lv);
        waitFor("the languages", () -> languages.getCount() == 4);

        click(R.id.continue_btn);
        assertEquals(string(R.string.select_lang_cont_alert), toast());

        // Child 1 is the second language, which is stored as id "2".
        click(languages.getChildAt(1));
        click(R.id.continue_btn);
        waitForScreen(HomeFragment.class);
        assertEquals("2", prefs.getInstance(activity).get_user_lang_id());
        GridView grid = view(R.id.category_gv);
        waitFor("the home categories", () -> grid.getCount() == 3);
    }
}
