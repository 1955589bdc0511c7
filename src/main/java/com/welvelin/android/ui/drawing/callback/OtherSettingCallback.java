package com.welvelin.android.ui.drawing.callback;

public interface OtherSettingCallback {
    /**
     * Receives the two flags of the other-settings dialog: locked and printable.
     */
    void onChange(boolean isLocked, boolean isPrintable);
}
