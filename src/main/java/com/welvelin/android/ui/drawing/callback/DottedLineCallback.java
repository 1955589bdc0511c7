package com.welvelin.android.ui.drawing.callback;

public interface DottedLineCallback {
    /**
     * Receives the gap between the dashes of a dotted line.
     */
    void onDottedLineInterval(int interval);
}
