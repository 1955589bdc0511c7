/*
 * Sticker icon handler that shows a short "Hello World!" toast in the StickerView's context when a
 * touch on the icon is released. Press and move events are ignored.
 */
package com.welvelin.android.ui.drawing;

import android.view.MotionEvent;
import android.widget.Toast;

import com.welvelin.android.views.drawingsdk.stick.StickerIconEvent;
import com.welvelin.android.views.drawingsdk.stick.StickerView;

public class HelloIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Toast.makeText(stickerView.getContext(), "Hello World!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }
}
