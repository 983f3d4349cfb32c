// Stand-in for the support library's ActionBar: showing and hiding it shows and hides the
// toolbar view it was made from.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBar {

    private final Toolbar mToolbar;

    ActionBar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public void show() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mToolbar.setVisibility(View.GONE);
    }

    // The toolbar shows the app's own title view, so this has nothing to do.
    public void setDisplayShowTitleEnabled(boolean showTitle) {
    }
}
