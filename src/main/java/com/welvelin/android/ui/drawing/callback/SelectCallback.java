package com.welvelin.android.ui.drawing.callback;

public interface SelectCallback<T> {
    /**
     * Receives the confirmed row of a list dialog and its value.
     */
    void onSelected(int index, T value);
}
