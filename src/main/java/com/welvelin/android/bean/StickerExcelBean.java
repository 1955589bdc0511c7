/*
 * Holds a column binding made of a column name, a column number and a display string. A number of
 * -1 with empty strings is the unbound state, which the default constructor and clear both
 * produce.
 */
package com.welvelin.android.bean;

import java.io.Serializable;

public class StickerExcelBean implements Serializable {
    private String bindColumnName;
    private int bindColumnNum = -1;
    private String display;

    public StickerExcelBean() {
        this.bindColumnName = "";
        this.bindColumnNum = -1;
        this.display = "";
    }

    /**
     * Copies all three fields, so a TableTextEntry clone gets its own binding object instead of
     * sharing one.
     */
    public StickerExcelBean(StickerExcelBean reference) {
        this.bindColumnName = reference.bindColumnName;
        this.bindColumnNum = reference.bindColumnNum;
        this.display = reference.display;
    }

    /**
     * Column 0 counts as bound; only negative numbers mean unbound.
     */
    public boolean isAvaliable() {
        return bindColumnNum >= 0;
    }

    public void clear() {
        this.bindColumnName = "";
        this.bindColumnNum = -1;
        this.display = "";
    }

    public String getBindColumnName() {
        return bindColumnName;
    }

    public void setBindColumnName(String bindColumnName) {
        this.bindColumnName = bindColumnName;
    }

    public int getBindColumnNum() {
        return bindColumnNum;
    }

    public void setBindColumnNum(int bindColumnNum) {
        this.bindColumnNum = bindColumnNum;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
