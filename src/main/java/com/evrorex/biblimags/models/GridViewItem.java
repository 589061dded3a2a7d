/*
 * Serializable grid cell model holding a name, a drawable resource id, a category string and a
 * selection flag that callers toggle.
 */
package com.evrorex.biblimags.models;

import java.io.Serializable;

public class GridViewItem implements Serializable {

    public String itemName;
    public int itemDrawable;
    public String catergory;
    /**
     * Defaults to false. The flag only changes when setSelected is called.
     */
    private boolean isSelected;

    public GridViewItem(String name, int resId, String catergory) {
        itemName = name;
        itemDrawable = resId;
        this.catergory = catergory;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Leaves catergory null, so callers reading it must handle items built with this two-argument
     * form.
     */
    public GridViewItem(String name, int resId) {
        itemName = name;
        itemDrawable = resId;
    }
}
