/*
 * The same four string fields as DiffPrice, but mutable, with a setter for each. Price is text,
 * and nothing here checks that it is numeric or that the codes are well formed, so null or empty
 * values pass through.
 */
package com.evrorex.biblimags.models;

public class DifferentialPrice {
    private String countrycode;
    private String currencycode;
    private String origin;
    private String price;

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public void setCurrencycode(String currencycode) {
        this.currencycode = currencycode;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
