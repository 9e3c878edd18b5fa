/*
 * Stand-in for the intro-slider library's OverScrollViewPager (not served by any registry here):
 * a frame holding the slides' pager, without the over-scroll effect.
 */
package io.github.dreierf.materialintroscreen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class OverScrollViewPager extends FrameLayout {
    private final CustomViewPager pager;

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new CustomViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CustomViewPager getOverScrollView() {
        return pager;
    }
}
