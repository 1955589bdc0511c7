/*
 * Category entry for an expandable list, with a parent id, name, id and an optional child list.
 * Any non-null sons list, even an empty one, makes both item type and level 0; a null list makes
 * both 1.
 */
package com.welvelin.android.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class IconCategory extends AbstractExpandableItem<IconCategory> implements MultiItemEntity {

    public String parent_id;
    public String name;
    public String cate_id;

    public List<IconCategory> sons;

    @Override
    public int getItemType() {
        return sons != null ? 0 : 1;
    }

    @Override
    public int getLevel() {
        return sons != null ? 0 : 1;
    }

    public static class SonsBean {
        public String parent_id;
        public String name;
        public String cate_id;
    }
}
