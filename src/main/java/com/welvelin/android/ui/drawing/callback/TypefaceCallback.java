package com.welvelin.android.ui.drawing.callback;

import com.welvelin.android.bean.FontInfo;

public interface TypefaceCallback {
    /**
     * Receives the font picked in the font manager.
     */
    void onChange(FontInfo fontInfo);
}
