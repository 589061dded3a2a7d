/*
 * Mutable banner description with ten string fields. Age rating, device, start and end dates and
 * item type have setters but no getters, so only ID, name, image path, type and unit id can be
 * read back. Dates stay plain strings and are never parsed here.
 */
package com.evrorex.biblimags.models;

public class BannersNew {
    private String age_rating;
    private String bannerID;
    private String bannerName;
    private String device;
    private String end_date;
    private String imagePath3;
    private String item_type;
    private String start_date;
    private String type;
    private String unit_id;

    /**
     * Write-only: nothing in this class reads age_rating back.
     */
    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
