package com.evrorex.biblimags.models;

public class LiveCategory implements java.io.Serializable {
    private String category_id;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
