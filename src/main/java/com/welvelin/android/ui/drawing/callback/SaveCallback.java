package com.welvelin.android.ui.drawing.callback;

public interface SaveCallback {
    /**
     * Called when the save request ends, with 1 when the template was stored and 0 when it failed.
     */
    void onSuccess(int flag);
}
