/*
 * Reports a selection change as a position paired with its IconBean item.
 */
package com.welvelin.android.ui.drawing.callback;

import com.welvelin.android.bean.IconBean;

public interface ShapeSelectorCallback {
    void onChange(int position, IconBean iconItem);
}
