/*
 * Icon touch handler that does nothing on down or move and removes the view's current sticker when
 * the touch is released.
 */
package com.welvelin.android.views.drawingsdk.stick;

import android.view.MotionEvent;

/**
 * Listener to delete selected {@link Sticker}.
 *
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
