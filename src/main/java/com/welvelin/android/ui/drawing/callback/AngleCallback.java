package com.welvelin.android.ui.drawing.callback;

public interface AngleCallback {
    /**
     * Receives the confirmed rotation of the selected sticker in degrees.
     */
    void onAngleChange(int angle);
}
