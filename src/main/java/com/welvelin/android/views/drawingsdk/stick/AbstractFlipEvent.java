/*
 * Icon touch handler that ignores down and move events and, on release, flips the view's current
 * sticker in the direction a subclass supplies.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.view.MotionEvent;

/**
 * Object that helps flip sticker.
 */
public abstract class AbstractFlipEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {}

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {}

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(getFlipDirection());
    }

    /**
     * Returns the flag value handed to flipCurrentSticker on release; subclasses may OR several
     * flags together.
     */
    protected abstract int getFlipDirection();
}
