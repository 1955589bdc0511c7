/*
 * Scales ViewPager pages by their offset from the centre. The centred page (position 0) is full
 * size and shrinks linearly to 0.7 at positions -1 and 1; pages further out stay at 0.7.
 */
package com.welvelin.android.views;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        } else if (position < 0) {
            // Example: position -0.5 gives 1 + 0.3 × -0.5 = 0.85.
            float scaleFactor = 1 + 0.3f * position;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            float scaleFactor = 1 - 0.3f * position;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

}
