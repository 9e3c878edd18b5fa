/*
 * Stand-in for the intro-slider library's CustomViewPager (not served by any registry here):
 * AndroidX's ViewPager, whose OnPageChangeListener and addOnPageChangeListener the app uses.
 */
package io.github.dreierf.materialintroscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
