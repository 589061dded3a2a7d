/*
 * Carries one gallery photo's URL and title, plus the title, short description and URL used when
 * sharing it, as a Parcelable for passing between Android components. All five fields are written
 * and read back, so a copy rebuilt from a Parcel matches the original.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoGalleryValues implements Parcelable {

    /**
     * Fields default to "", but a null stored through a setter is written to the Parcel and read
     * back as null.
     */
    public String mUrl = "";
    public String mTitle = "", shareTitle = "", shareShortDesc = "", shareUrl = "";

    public PhotoGalleryValues() {
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareShortDesc() {
        return shareShortDesc;
    }

    public void setShareShortDesc(String shareShortDesc) {
        this.shareShortDesc = shareShortDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * The read order must match writeToParcel exactly: mUrl, mTitle, shareTitle, shareShortDesc,
     * shareUrl. Because every field is a string, any mismatch swaps values between fields without
     * an error.
     */
    protected PhotoGalleryValues(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        shareTitle = in.readString();
        shareShortDesc = in.readString();
        shareUrl = in.readString();
    }

    /**
     * Android calls this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<PhotoGalleryValues> CREATOR = new Creator<PhotoGalleryValues>() {
        @Override
        public PhotoGalleryValues createFromParcel(Parcel in) {
            return new PhotoGalleryValues(in);
        }

        @Override
        public PhotoGalleryValues[] newArray(int size) {
            return new PhotoGalleryValues[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(shareTitle);
        dest.writeString(shareShortDesc);
        dest.writeString(shareUrl);
    }
}
