/*
 * Item for a two-level expandable list that carries a name, an address, link and selection flags,
 * a numeric type and an optional BTDevice. The itemType given to a constructor is returned both as
 * the adapter item type and as the nesting level.
 */
package com.welvelin.android.bean;

import com.welvelin.android.device.BTDevice;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/*
 * 一级 二级共用
 */
public class PrintCategory extends AbstractExpandableItem<PrintCategory> implements MultiItemEntity {

    public String name;
    public boolean isLink;
    public int itemType;
    public BTDevice device;
    public int type;
    public String address;
    public boolean selected;

    public PrintCategory(String name, String address, boolean isLink, int itemType, int type, boolean selected) {
        this.name = name;
        this.address = address;
        this.isLink = isLink;
        this.itemType = itemType;
        this.type = type;
        this.selected = selected;
    }

    /**
     * Same as the six-argument form, except that selected stays false.
     */
    public PrintCategory(String name, String address, boolean isLink, int itemType, int type) {
        this.name = name;
        this.address = address;
        this.isLink = isLink;
        this.itemType = itemType;
        this.type = type;
    }


    /**
     * device stays null until this is called, because no constructor sets it.
     */
    public void setDevice(BTDevice btDevice) {
        this.device = btDevice;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getLevel() {
        return itemType;
    }
}
