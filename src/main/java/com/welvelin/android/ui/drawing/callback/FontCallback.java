package com.welvelin.android.ui.drawing.callback;

/**
 * Passed to the text font dialog, which edits its TextFontEntry in place and reports the picked
 * typeface through TypefaceCallback, so nothing is called on this one.
 */
public interface FontCallback {
}
