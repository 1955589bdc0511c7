package com.welvelin.android.views.drawingsdk.stick;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * Geometry helpers for stickers.
 */
public class StickerUtils {

    /**
     * Sets r to the smallest axis-aligned rectangle that holds every x,y pair in points, e.g. the
     * four mapped corners of a sticker.
     */
    public static void trapToRect(@NonNull RectF r, @NonNull float[] points) {
        r.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i + 1 < points.length; i += 2) {
            r.left = Math.min(r.left, points[i]);
            r.right = Math.max(r.right, points[i]);
            r.top = Math.min(r.top, points[i + 1]);
            r.bottom = Math.max(r.bottom, points[i + 1]);
        }
    }
}
