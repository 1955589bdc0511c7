package com.welvelin.android.ui.drawing.callback;

public interface PositionCallback {
    /**
     * Receives the sticker's new bounds and horizontal alignment.
     */
    void onPositionChange(int left, int top, int right, int bottom, int halign);
}
