package com.welvelin.android.ui.drawing.callback;

public interface CodeModeCallback {
    /**
     * Receives the barcode format name picked from the list.
     */
    void onCodeFormat(String mode);
}
