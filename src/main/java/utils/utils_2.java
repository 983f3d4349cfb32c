/*
 * Static helpers used by the screens: a network check built on ConnectionDetector, keyboard
 * hiding, the device's ANDROID_ID and a blinking animation. It also holds first-letter
 * capitalizing, sizing a GridView or ListView to show every item, and e-mail format checking.
 * There are no fields, so no call depends on an earlier one.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class utils_2 {

    public static boolean isNetworkConnected(Context context) {
        // Builds a fresh ConnectionDetector on each call, so it gives the same answer as
        // isConnectingToInternet on a detector for the same context.
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is nothing to hide, and the input manager is never fetched.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String get_udid(Context context) {
        // AccountTest matches the server's saved device records by this value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // the help-overlay text fades in and out until the overlay is closed
    public static void blink(TextView textView, Context context) {
        // Opacity swings between 0.2 and 1.0 at 600 ms each way. REVERSE makes it fade back
        // instead of jumping, and INFINITE keeps it going until the animation is cleared.
        Animation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(600);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(anim);
    }

    public static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        // Only the first character is upper-cased, so "mumbai" gives "Mumbai" and the rest of the
        // string is left as it is; an empty string is returned unchanged.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static void setDynamicHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Only the first item is measured, and its height is used for every row.
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int columns = Math.max(1, gridView.getNumColumns());
        // The row count is the item count divided by the columns, rounded up: 7 items in 3 columns
        // give (7+2)/3 = 3 rows. A column count below 1 is treated as 1.
        int rows = (adapter.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows;
        gridView.setLayoutParams(params);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each item is measured no wider than the list's current width, with free height, and the
        // heights are summed.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: 4 items of 50 px with a 2 px divider give 200 + 3 × 2 =
        // 206 px, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isValidEmaillId(String email) {
        // Null, or any string not matching the platform's e-mail pattern, is invalid; an address
        // ending in "@" fails, which the sign-up test relies on.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
