package com.welvelin.android.ui.drawing.callback;

import com.welvelin.android.bean.IconBean;

public interface LogoSelectorCallback {
    /**
     * Receives the tag the icon dialog was opened with (0 insert, 1 replace) and the picked icon.
     */
    void onChange(int type, IconBean bean);
}
