/*
 * Holds a currency's codes, symbol and price as strings and carries them between Android
 * components as a Parcelable. writeToParcel writes the four strings in a fixed order, and CREATOR
 * rebuilds an object by handing the parcel to the Parcel constructor, which reads them back in
 * that same order.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ForexPrice implements Parcelable {
    private String currencyCodes;
    private String currencySymbol;
    private String forexDcr;
    private String forexPrice;

    public String getCurrencyCodes() {
        return currencyCodes;
    }

    public void setCurrencyCodes(String currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setForexDcr(String forexDcr) {
        this.forexDcr = forexDcr;
    }

    public String getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(String forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ForexPrice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * one side only shifts every later value into the wrong field.
     */
    protected ForexPrice(Parcel parcel) {
        currencyCodes = parcel.readString();
        currencySymbol = parcel.readString();
        forexDcr = parcel.readString();
        forexPrice = parcel.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild objects. newArray only allocates, so
     * every slot starts null.
     */
    public static final Creator<ForexPrice> CREATOR = new Creator<ForexPrice>() {
        @Override
        public ForexPrice createFromParcel(Parcel parcel) {
            return new ForexPrice(parcel);
        }

        @Override
        public ForexPrice[] newArray(int count) {
            return new ForexPrice[count];
        }
    };

    /**
     * Zero means no file descriptors are written, which holds while every field is a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(currencyCodes);
        parcel.writeString(currencySymbol);
        parcel.writeString(forexDcr);
        parcel.writeString(forexPrice);
    }
}
