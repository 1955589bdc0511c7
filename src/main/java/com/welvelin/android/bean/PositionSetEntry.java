/*
 * Records position and size overrides for a template item and writes them onto a Template.Info
 * through fillTempInfo. Every field starts null, meaning not set. Each setter stores a value only
 * when it differs from the current one, and raises hasChanged when it does.
 */
package com.welvelin.android.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 排版
 */
public class PositionSetEntry implements Serializable {
    private Integer width;
    private Integer height;
    private Boolean centerVertical;
    private Boolean centerHorizontal;

    private Integer marginTop;
    private Integer marginLeft;

    /**
     * Becomes true on the first setter call that changes a value and then stays true; nothing in
     * this class clears it.
     */
    private boolean hasChanged = false;

    public PositionSetEntry() {
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * Objects.equals treats two nulls as equal, so setting null on an unset width is not a change,
     * while 5 over null is; the other Integer setters follow the same rule.
     */
    public void setWidth(Integer width) {
        if (!Objects.equals(this.width, width)) {
            this.width = width;
            hasChanged = true;
        }
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        if (!Objects.equals(this.height, height)) {
            this.height = height;
            hasChanged = true;
        }
    }

    public Boolean getCenterVertical() {
        return centerVertical;
    }

    public void setCenterVertical(Boolean centerVertical) {
        // The != test compares Boolean objects by identity; autoboxed true and false share cached
        // instances, so repeating the same autoboxed value is not counted as a change.
        if (this.centerVertical != centerVertical) {
            this.centerVertical = centerVertical;
            hasChanged = true;
        }
    }

    public Boolean getCenterHorizontal() {
        return centerHorizontal;
    }

    public void setCenterHorizontal(Boolean centerHorizontal) {
        if (this.centerHorizontal != centerHorizontal) {
            this.centerHorizontal = centerHorizontal;
            hasChanged = true;
        }
    }

    public Integer getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(Integer marginTop) {
        if (!Objects.equals(this.marginTop, marginTop)) {
            this.marginTop = marginTop;
            hasChanged = true;
        }
    }

    public Integer getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(Integer marginLeft) {
        if (!Objects.equals(this.marginLeft, marginLeft)) {
            this.marginLeft = marginLeft;
            hasChanged = true;
        }
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    /**
     * Copies only the non-null overrides into info; a width or height of 0 or less is not copied.
     */
    public void fillTempInfo(Template.Info info) {
        // Table items keep their own size, so width and height are skipped whenever info.type
        // equals TYPE_TABLE. The constant comes first, so a null type counts as not a table and
        // does receive the size.
        if (!Template.TYPE_TABLE.equals(info.type)) {
            if (width != null && width > 0)
                info.width = width;
            if (height != null && height > 0)
                info.height = height;
        }
        if (centerVertical != null)
            info.centerVertical = centerVertical;
        if (centerHorizontal != null)
            info.centerHorizontal = centerHorizontal;
        if (marginTop != null)
            info.marginTop = marginTop;
        if (marginLeft != null)
            info.marginLeft = marginLeft;
    }
}
