/*
 * Mutable clip record of eight strings that can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, ad, cid, iid,
 * mid, notes, page, status, uid, and CREATOR is what Android calls to rebuild an instance.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Clippings implements Parcelable {
    private String ad;
    private String cid;
    private String iid;
    private String mid;
    private String notes;
    private String page;
    private String status;
    private String uid;

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * For building an empty clip and filling it through setters; every field starts null.
     */
    public Clippings() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in one place but
     * not the other shifts every later value into the wrong field.
     */
    protected Clippings(Parcel parcel) {
        ad = parcel.readString();
        cid = parcel.readString();
        iid = parcel.readString();
        mid = parcel.readString();
        notes = parcel.readString();
        page = parcel.readString();
        status = parcel.readString();
        uid = parcel.readString();
    }

    public static final Creator<Clippings> CREATOR = new Creator<Clippings>() {
        @Override
        public Clippings createFromParcel(Parcel parcel) {
            return new Clippings(parcel);
        }

        @Override
        public Clippings[] newArray(int count) {
            // A new array of nulls, used when Android unparcels arrays of clips.
            return new Clippings[count];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null, so unset fields come back as null.
        parcel.writeString(ad);
        parcel.writeString(cid);
        parcel.writeString(iid);
        parcel.writeString(mid);
        parcel.writeString(notes);
        parcel.writeString(page);
        parcel.writeString(status);
        parcel.writeString(uid);
    }
}
