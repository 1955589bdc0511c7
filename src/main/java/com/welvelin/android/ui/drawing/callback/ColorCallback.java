package com.welvelin.android.ui.drawing.callback;

public interface ColorCallback {
    /**
     * Receives the grey level in percent and the black/white threshold of a picture.
     */
    void onChange(int grey, int threshold);
}
