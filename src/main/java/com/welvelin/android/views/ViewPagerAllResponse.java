package com.welvelin.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home card pager. It is narrower than its parent so the neighbouring cards show at the
 * sides; the parent forwards every touch to it (HomeActivity), so a swipe anywhere in the parent
 * turns the cards.
 */
public class ViewPagerAllResponse extends ViewPager {

    public ViewPagerAllResponse(Context context) {
        super(context);
    }

    public ViewPagerAllResponse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
