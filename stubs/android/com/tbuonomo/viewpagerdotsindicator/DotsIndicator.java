// Stand-in for DotsIndicator (com.tbuonomo.viewpagerdotsindicator): a row with one round dot per
// page of its ViewPager; the current page's dot is selected and drawn darker.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dot size, spacing and colours are fixed here, whereas the library reads them from XML
 * attributes.
 */
public class DotsIndicator extends LinearLayout {

    private static final int DOT_COLOR = 0xFFBDBDBD;
    private static final int CURRENT_DOT_COLOR = 0xFF424242;

    private ViewPager mPager;

    public DotsIndicator(Context context) {
        super(context);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    // The support-v4 r7 ViewPager takes one page listener, so this takes that place.
    public void setViewPager(ViewPager viewPager) {
        mPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshDots();
    }

    private void refreshDots() {
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (getChildCount() != count) {
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            int size = (int) (8 * density);
            int margin = (int) (4 * density);
            for (int i = 0; i < count; i++) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                View dot = new View(getContext());
                dot.setBackground(circle);
                LayoutParams lp = new LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                addView(dot, lp);
            }
        }
        int current = mPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == current);
            ((GradientDrawable) dot.getBackground()).setColor(i == current ? CURRENT_DOT_COLOR : DOT_COLOR);
        }
    }
}
