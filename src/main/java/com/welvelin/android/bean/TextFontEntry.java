/*
 * Snapshot of nine font style fields, taken from a Template.Info or a TableTextEntry and written
 * back onto an Info with fillTempInfo. Building one from a table entry and then filling an Info
 * moves that entry's font settings onto an item.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

/**
 * 文字字体属性实体类
 */
public class TextFontEntry implements Serializable {
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strike;
    public String fontName;
    public String fontNameEn;
    public float fontSize;
    public int gravity;
    public String font;

    /**
     * Leaves fontNameEn and font null, and fillTempInfo then copies those nulls onto the Info too.
     */
    public TextFontEntry(boolean bold, boolean italic, boolean underline, boolean strike, String fontName, float fontSize, int gravity) {
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strike = strike;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.gravity = gravity;
    }

    public TextFontEntry(Template.Info info) {
        this.bold = info.bold;
        this.italic = info.italic;
        this.underline = info.underline;
        this.strike = info.strike;
        this.fontName = info.fontName;
        this.fontSize = info.fontSize;
        this.gravity = info.gravity;
        this.fontNameEn = info.fontNameEn;
        this.font = info.font;
    }

    /**
     * Reads the same nine fields as the Info constructor.
     */
    public TextFontEntry(TableTextEntry entry) {
        this.bold = entry.bold;
        this.italic = entry.italic;
        this.underline = entry.underline;
        this.strike = entry.strike;
        this.fontName = entry.fontName;
        this.fontSize = entry.fontSize;
        this.gravity = entry.gravity;
        this.fontNameEn = entry.fontNameEn;
        this.font = entry.font;
    }

    /**
     * Overwrites all nine fields unconditionally, nulls included, unlike
     * PositionSetEntry.fillTempInfo, which skips unset values.
     */
    public void fillTempInfo(Template.Info info) {
        info.bold = this.bold;
        info.italic = this.italic;
        info.underline = this.underline;
        info.strike = this.strike;
        info.fontName = this.fontName;
        info.fontNameEn = this.fontNameEn;
        info.fontSize = this.fontSize;
        info.gravity = this.gravity;
        info.font = this.font;

    }
}
