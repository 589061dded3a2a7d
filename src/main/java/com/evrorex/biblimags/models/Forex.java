/*
 * Mutable exchange-rate entry for one country and currency, with dcr, rate and time strings. rate
 * is text, so any conversion must parse it first, and nothing here checks its format. time can be
 * set but has no getter.
 */
package com.evrorex.biblimags.models;

public class Forex {
    private String countryCode;
    private String currencyCode;
    private String dcr;
    private String rate;
    private String time;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getDcr() {
        return dcr;
    }

    public void setDcr(String dcr) {
        this.dcr = dcr;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
