package com.welvelin.android.ui.drawing.callback;

public interface QrCodeStyleCallback {
    /**
     * Receives the QR error correction level and the margin style.
     */
    void onStyleChange(String eccLevel, String style);
}
