/*
 * Carries an issue id and a page number as strings between Android components by implementing
 * Parcelable. writeToParcel writes issueId and then pageNo, and the Parcel constructor reads them
 * back in that same order. CREATOR calls that constructor to rebuild each instance.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SharingProperty implements Parcelable {
    private String issueId;
    private String pageNo;

    public SharingProperty(){}

    public static final Creator<SharingProperty> CREATOR = new Creator<SharingProperty>() {
        @Override
        public SharingProperty createFromParcel(Parcel parcel) {
            return new SharingProperty(parcel);
        }

        @Override
        public SharingProperty[] newArray(int count) {
            return new SharingProperty[count];
        }
    };

    public String getIssueId() {
        return issueId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A change to this write order needs the same change in the Parcel constructor. Otherwise the
     * two strings come back swapped.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(issueId);
        parcel.writeString(pageNo);
    }

    protected SharingProperty(Parcel parcel) {
        issueId = parcel.readString();
        pageNo = parcel.readString();
    }
}
