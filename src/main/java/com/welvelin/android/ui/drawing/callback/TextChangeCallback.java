package com.welvelin.android.ui.drawing.callback;

public interface TextChangeCallback {
    /**
     * Receives the confirmed text of an input dialog.
     */
    void onChange(String text);
}
