/*
 * Read-only price entry of country code, currency code, origin and price, all strings; price stays
 * text, so callers must parse it.
 */
package com.evrorex.biblimags.models;

public class DiffPrice {
    private String countrycode;
    private String currencycode;
    private String origin;
    private String price;

    public String getCountrycode() {
        return countrycode;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPrice() {
        return price;
    }
}
