/*
 * A TextView that always reports itself as focused, so framework behaviour gated on focus, such as
 * marquee scrolling, runs as if the view held focus.
 */
package com.welvelin.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context) {
        super(context);
    }

    /**
     * Returns true whatever the real focus state is; requesting or losing focus does not change
     * this answer.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
