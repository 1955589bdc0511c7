package com.welvelin.android.views.drawingsdk.stick;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An action icon on a corner of the selected sticker; its touches go to the icon event.
 */
public class BitmapStickerIcon extends DrawableSticker implements StickerIconEvent {
    /**
     * Which corner of the selected sticker the icon sits on.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final int position;
    private float x;
    private float y;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Centres the icon on x,y; the view calls this with the matching corner before drawing or
     * hit-testing.
     */
    public void setCenter(float x, float y) {
        this.x = x;
        this.y = y;
        getMatrix().reset();
        getMatrix().postTranslate(x - getWidth() / 2f, y - getHeight() / 2f);
    }

    /**
     * True when x,y falls within the icon's radius, half its larger side.
     */
    public boolean isTouched(float x, float y) {
        float radius = Math.max(getWidth(), getHeight()) / 2f;
        float dx = x - this.x;
        float dy = y - this.y;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
