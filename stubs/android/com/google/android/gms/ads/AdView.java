// Stand-in for Google Mobile Ads' AdView: after loadAd it shows a plain grey "Ad" box of banner
// height instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest adRequest) {
        removeAllViews();
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xFFE0E0E0);
        box.setTextColor(0xFF616161);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
