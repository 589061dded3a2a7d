/*
 * Category entry with id, name, image, favourite flag, item type, subcategories and a selection
 * flag. Instances are built from four core values and sort by name.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class Category implements Comparable<Category> {
    private String category_id;
    private String image;
    private String is_fav;
    private String item_type;
    private String name;
    /**
     * Not taken by the constructor; starts false and changes only through setSelected.
     */
    private boolean selected;
    private ArrayList<SubCategory> subcategory;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SubCategory> getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(ArrayList<SubCategory> subcategory) {
        this.subcategory = subcategory;
    }

    /**
     * item_type and subcategory stay null until their setters are called.
     */
    public Category(String category_id, String name, String image, String is_fav) {
        this.category_id = category_id;
        this.name = name;
        this.image = image;
        this.is_fav = is_fav;
    }

    @Override
    public int compareTo(Category category) {
        // Case-sensitive String order, so "Zoo" sorts before "art"; a null name on either side
        // throws NullPointerException.
        return this.name.compareTo(category.name);
    }
}
