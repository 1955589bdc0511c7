/*
 * Holds an item's spacing, lineSpacing and wordWrap, copied from a Template.Info or a
 * TableTextEntry.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

/**
 * 文字设置属性实体类
 */
public class TextSettingEntry implements Serializable {
    public String spacing;
    public String lineSpacing;
    public boolean wordWrap;

    public TextSettingEntry(String spacing, String lineSpacing, boolean wordWrap) {
        this.spacing = spacing;
        this.lineSpacing = lineSpacing;
        this.wordWrap = wordWrap;
    }

    public TextSettingEntry(Template.Info info) {
        this.spacing = info.spacing;
        this.lineSpacing = info.lineSpacing;
        this.wordWrap = info.wordWrap;
    }

    /**
     * TableTextEntry has no wordWrap field, so wordWrap stays false here.
     */
    public TextSettingEntry(TableTextEntry entry) {
        this.spacing = entry.spacing;
        this.lineSpacing = entry.lineSpacing;
    }
}
