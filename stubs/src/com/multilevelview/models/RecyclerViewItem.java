/*
 * Stand-in for the multi-level list library's item type (com.multilevelview), which no registry
 * serves: an item knows its depth in the tree, its children and whether they are shown.
 */
package com.multilevelview.models;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewItem {

    private int level;
    private List<RecyclerViewItem> children;
    private boolean expanded;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    public void addChildren(List<RecyclerViewItem> children) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.addAll(children);
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
