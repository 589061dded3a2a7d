/*
 * Holds a subcategory's id, name and image, plus the id of its main category, all strings that
 * default to empty.
 */
package com.evrorex.biblimags.models;

public class SubCategory {
    private String category_id = "";
    private String name = "";
    private String image = "";
    private String main_cat_id = "";

    /**
     * Sets all four fields at once. Any null passed in replaces that field's empty default.
     */
    public SubCategory(String category_id, String name, String image, String main_cat_id) {
        this.category_id = category_id;
        this.name = name;
        this.image = image;
        this.main_cat_id = main_cat_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getImage() {
        return image;
    }

    /**
     * These accessors are named getMaincategory and setMaincategory but read and write
     * main_cat_id, a plain id string rather than a category object.
     */
    public String getMaincategory() {
        return main_cat_id;
    }

    public String getName() {
        return name;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMaincategory(String main_cat_id) {
        this.main_cat_id = main_cat_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SubCategory(){

    }
}
