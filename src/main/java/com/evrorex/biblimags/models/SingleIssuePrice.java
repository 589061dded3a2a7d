/*
 * Carries a single-issue price and a flag for payment through Google across Android components as
 * a Parcelable. It is written and read back in the order price, then flag.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleIssuePrice implements Parcelable {
    /**
     * The price is kept as text, not a number, and is null until set or read from a parcel.
     */
    private String price;
    private boolean isPaymentThroughGoogle;

    public SingleIssuePrice() {
    }

    public static final Creator<SingleIssuePrice> CREATOR = new Creator<SingleIssuePrice>() {
        @Override
        public SingleIssuePrice createFromParcel(Parcel parcel) {
            return new SingleIssuePrice(parcel);
        }

        @Override
        public SingleIssuePrice[] newArray(int count) {
            return new SingleIssuePrice[count];
        }
    };

    public String getPrice() {
        return price;
    }

    public boolean isPaymentThroughGoogle() {
        return isPaymentThroughGoogle;
    }

    /**
     * The setter drops the "is" prefix that the getter and field keep, so property-based tools may
     * see two different names.
     */
    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        isPaymentThroughGoogle = paymentThroughGoogle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(price);
        // Packs the flag into one byte, 1 for true and 0 for false. The Parcel constructor turns
        // any nonzero byte back into true.
        parcel.writeByte((byte) (isPaymentThroughGoogle ? 1 : 0));
    }

    protected SingleIssuePrice(Parcel parcel) {
        price = parcel.readString();
        isPaymentThroughGoogle = parcel.readByte() != 0;
    }
}
