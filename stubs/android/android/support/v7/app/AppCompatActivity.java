// Stand-in for the support library's AppCompatActivity: a FragmentActivity whose support action
// bar is the app's own toolbar view (no AppCompat theme or decor is involved).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mActionBar = toolbar == null ? null : new ActionBar(toolbar);
    }

    // Null until setSupportActionBar has been called.
    public ActionBar getSupportActionBar() {
        return mActionBar;
    }
}
