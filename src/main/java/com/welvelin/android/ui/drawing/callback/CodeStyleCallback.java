package com.welvelin.android.ui.drawing.callback;

public interface CodeStyleCallback {
    /**
     * Receives the caption position of the barcode text and the chosen barcode format.
     */
    void onStyleChange(int textPosition, String mode);
}
