/*
 * Holds a category name and whether the user ticked it; the name has no setter in this class.
 */
package com.evrorex.biblimags.search.model;

public class Categories {
    private boolean selected;
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
