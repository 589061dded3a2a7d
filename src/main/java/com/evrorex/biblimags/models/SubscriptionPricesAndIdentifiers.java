package com.evrorex.biblimags.models;

public class SubscriptionPricesAndIdentifiers {
    private String familyPrice;
    private String oneMonthPrice;
    private String oneYearPrice;
    private String personalPrice;

    public String getFamilyPrice() {
        return familyPrice;
    }

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public String getPersonalPrice() {
        return personalPrice;
    }
}
