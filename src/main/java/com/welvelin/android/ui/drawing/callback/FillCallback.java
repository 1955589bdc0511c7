package com.welvelin.android.ui.drawing.callback;

public interface FillCallback {
    /**
     * Receives whether the shape is drawn filled.
     */
    void onChange(boolean isFill);
}
