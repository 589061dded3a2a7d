/*
 * Holds title, description, identifier, prices and a free-trial count.
 */
package com.evrorex.biblimags.models;

public class GoldPrice {
    /**
     * Each field has a non-null default, "" or 0, so the getters return non-null values unless a
     * setter is passed null.
     */
    private String title = "";
    private String description = "";
    private String identifier = "";
    private Integer freetrial = 0;
    private String prices= "";

    public String getDescription() {
        return description;
    }

    public Integer getFreetrial() {
        return freetrial;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPrices() {
        return prices;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * freetrial is a boxed Integer. After setFreetrial(null), unboxing the getter result into an
     * int throws NullPointerException.
     */
    public void setFreetrial(Integer freetrial) {
        this.freetrial = freetrial;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
