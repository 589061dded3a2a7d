/*
 * A Gson model for an offer that maps the JSON keys endDate, offerAndroidIdent, offerIosIdent and
 * startDate onto the fields below. The explicit @SerializedName values keep those keys fixed even
 * if the fields are renamed or a naming policy is set.
 */
package com.evrorex.biblimags.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {

    /**
     * Typed as Object, so Gson stores whatever the JSON holds: a String for a string, a Double for
     * a number, a map for an object, or null. Callers must check the runtime type before using it.
     */
    @SerializedName("endDate")
    @Expose
    private Object endDate;
    @SerializedName("offerAndroidIdent")
    @Expose
    private String offerAndroidIdent;
    @SerializedName("offerIosIdent")
    @Expose
    private String offerIosIdent;
    /**
     * Has the same Object typing as endDate and needs the same runtime type checks.
     */
    @SerializedName("startDate")
    @Expose
    private Object startDate;

    /**
     *
     * @return
     * The endDate
     */
    public Object getEndDate() {
        return endDate;
    }

    /**
     *
     * @param endDate
     * The endDate
     */
    public void setEndDate(Object endDate) {
        this.endDate = endDate;
    }

    /**
     *
     * @return
     * The offerAndroidIdent
     */
    public String getOfferAndroidIdent() {
        return offerAndroidIdent;
    }

    /**
     *
     * @param offerAndroidIdent
     * The offerAndroidIdent
     */
    public void setOfferAndroidIdent(String offerAndroidIdent) {
        this.offerAndroidIdent = offerAndroidIdent;
    }

    /**
     *
     * @return
     * The offerIosIdent
     */
    public String getOfferIosIdent() {
        return offerIosIdent;
    }

    /**
     *
     * @param offerIosIdent
     * The offerIosIdent
     */
    public void setOfferIosIdent(String offerIosIdent) {
        this.offerIosIdent = offerIosIdent;
    }

    /**
     *
     * @return
     * The startDate
     */
    public Object getStartDate() {
        return startDate;
    }

    /**
     *
     * @param startDate
     * The startDate
     */
    public void setStartDate(Object startDate) {
        this.startDate = startDate;
    }

}
