/*
 * Read-only trio of cat_desc, cid and mid strings, with no setters or logic.
 */
package com.evrorex.biblimags.models;

public class CategoryMagazines {
    private String cat_desc;
    private String cid;
    private String mid;

    public String getCat_desc() {
        return cat_desc;
    }

    public String getCid() {
        return cid;
    }

    public String getMid() {
        return mid;
    }
}
