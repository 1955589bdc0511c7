/*
 * Scales ViewPager pages by their distance from the centre, clamped at MIN_SCALE. The centred page
 * is full size. Scale drops one-for-one with the position until |position| reaches 0.1, then holds
 * at 0.9. Pages beyond -1 or 1 also sit at 0.9.
 */
package com.welvelin.android.views;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);

        } else if (position <= 1) { // [-1,1]
            if(position<0){
                // Example: position -0.05 gives scale 0.95, while -0.5 is clamped to -0.1 and
                // gives 0.9.
                if(position<-(1f-MIN_SCALE))
                    position=-(1f-MIN_SCALE);
                view.setScaleY(1f+position);
                view.setScaleX(1f+position);
            }else{
                // The same clamp mirrored: position 0.3 becomes 0.1, so the scale is 0.9.
                if(position>1f-MIN_SCALE)
                    position=1f-MIN_SCALE;
                view.setScaleY(1f-position);
                view.setScaleX(1f-position);
            }
        } else { // (1,+Infinity]
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
