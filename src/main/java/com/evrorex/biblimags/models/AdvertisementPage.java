/*
 * Holds a page's title, page, url and pagetype strings and implements Parcelable so instances can
 * be passed through Android Parcels, such as Bundle and Intent extras.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisementPage implements Parcelable {

    /**
     * Each field starts as "", but a setter, or a parcel that carried null, can still leave null
     * here.
     */
    private String title = "";
    private String page = "";
    private String url = "";
    private String pagetype = "";

    public AdvertisementPage() {
        super();
    }


    public String getPage() {
        return page;
    }

    public String getPagetype() {
        return pagetype;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<AdvertisementPage> CREATOR = new Creator<AdvertisementPage>() {
        @Override
        public AdvertisementPage createFromParcel(Parcel in) {
            return new AdvertisementPage(in);
        }

        @Override
        public AdvertisementPage[] newArray(int size) {
            return new AdvertisementPage[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order title, page, url, pagetype must match the read order in the Parcel
        // constructor; changing either side alone shifts every value into the wrong field.
        dest.writeString(this.title);
        dest.writeString(this.page);
        dest.writeString(this.url);
        dest.writeString(this.pagetype);

    }

    protected AdvertisementPage(Parcel in) {
        this.title = in.readString();
        this.page = in.readString();
        this.url = in.readString();
        this.pagetype = in.readString();
    }
}
