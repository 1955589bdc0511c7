/*
 * Holds the text and style of one table entry, together with its column binding and an
 * incrementing value. The binding and incrementing exclude each other. Changing the bound column
 * name or number resets incrementing to 0, and setting incrementing above 0 clears the binding.
 */
package com.welvelin.android.bean;

import android.view.Gravity;

import java.io.Serializable;

/**
 * 表格文字属性实体类
 */
public class TableTextEntry implements Serializable, Cloneable {
    public String text = " ";
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strike;
    public String fontName;
    public String fontNameEn;
    public float fontSize;
    public int gravity = Gravity.CENTER;
    public String font;
    public String spacing;
    public String lineSpacing;

    private StickerExcelBean excelBean = new StickerExcelBean();
    private int incrementing = 0;

    /**
     * super.clone already copies every field shallowly. The binding is then replaced by a fresh
     * StickerExcelBean copy, so changing the clone's binding leaves the original's untouched.
     */
    @Override
    public TableTextEntry clone() throws CloneNotSupportedException {
        TableTextEntry entry = (TableTextEntry) super.clone();
        entry.text = text;
        entry.bold = bold;
        entry.italic = italic;
        entry.underline = underline;
        entry.strike = strike;
        if (fontName != null)
            entry.fontName = new String(fontName);
        if (fontNameEn != null)
            entry.fontNameEn = new String(fontNameEn);
        entry.fontSize = fontSize;
        entry.gravity = gravity;
        if (font != null)
            entry.font = new String(font);
        if (spacing != null)
            entry.spacing = new String(spacing);
        if (lineSpacing != null)
            entry.lineSpacing = new String(lineSpacing);
        //excel
        entry.excelBean = new StickerExcelBean(excelBean);
        entry.incrementing = incrementing;
        return entry;
    }


    public String getBindColumnName() {
        return excelBean.getBindColumnName();
    }

    public void setBindColumnName(String bindColumnName) {
        this.excelBean.setBindColumnName(bindColumnName);
        incrementing = 0;
    }

    public int getBindColumnNum() {
        return excelBean.getBindColumnNum();
    }

    public void setBindColumnNum(int bindColumnNum) {
        this.excelBean.setBindColumnNum(bindColumnNum);
        incrementing = 0;
    }

    public String getExcelDisplay() {
        return excelBean.getDisplay();
    }

    /**
     * Unlike the column setters, this leaves incrementing unchanged.
     */
    public void setExcelDisplay(String display) {
        this.excelBean.setDisplay(display);
    }

    public boolean isExcelAvaliable() {
        return excelBean.isAvaliable();
    }

    public void clearExcel() {
        this.excelBean.clear();
    }

    /**
     * Returns the live binding, not a copy, and changes made through it do not reset incrementing.
     */
    public StickerExcelBean getExcelBean() {
        return excelBean;
    }

    public int getIncrementing() {
        return incrementing;
    }

    /**
     * Example: setIncrementing(3) clears the binding, so isExcelAvaliable becomes false.
     * setIncrementing(0) or a negative value leaves the binding as it is.
     */
    public void setIncrementing(int incrementing) {
        this.incrementing = incrementing;
        if (incrementing > 0) {
            excelBean.clear();
        }
    }
}
