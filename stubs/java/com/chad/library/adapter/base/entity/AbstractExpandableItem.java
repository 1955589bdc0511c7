/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x: a row that can expand to show its sub items
 * right below it (BaseQuickAdapter.expand/collapse) and that tells its tree level.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

public abstract class AbstractExpandableItem<T> {

    private boolean expanded;
    private List<T> subItems;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<T> subItems) {
        this.subItems = subItems;
    }

    public abstract int getLevel();
}
