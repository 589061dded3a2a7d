/*
 * Describes a store with an id, name, country code, flag and suggested language code, all strings
 * that default to empty. Stores sort by store name. They pass between Android components as a
 * Parcelable, writing the five fields in a fixed order that the Parcel constructor reads back
 * identically.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Stores implements Comparable<Stores>, Parcelable {
    private String store_id = "";
    private String store_name = "";
    private String country_code = "";
    private String flag = "";
    private String sug_lang_code = "";

    public Stores() {

    }

    public static final Creator<Stores> CREATOR = new Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel parcel) {
            return new Stores(parcel);
        }

        @Override
        public Stores[] newArray(int count) {
            return new Stores[count];
        }
    };

    public String getCountry_code() {
        return country_code;
    }

    public String getFlag() {
        return flag;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getSug_lang_code() {
        return sug_lang_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setSug_lang_code(String sug_lang_code) {
        this.sug_lang_code = sug_lang_code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the reads in the Parcel constructor, which CREATOR relies on
     * to rebuild each store.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(store_id);
        parcel.writeString(store_name);
        parcel.writeString(country_code);
        parcel.writeString(flag);
        parcel.writeString(sug_lang_code);
    }

    /**
     * Orders by store_name using String.compareTo, which is case-sensitive and compares UTF-16
     * code units, so "Zeta" sorts before "alpha" because 'Z' is 90 and 'a' is 97. A null
     * store_name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Stores stores) {
        return this.store_name.compareTo(stores.store_name);
    }

    /**
     * readString returns null wherever null was written, so fields rebuilt from a parcel can be
     * null even though the defaults are empty strings.
     */
    protected Stores(Parcel parcel) {
        store_id = parcel.readString();
        store_name = parcel.readString();
        country_code = parcel.readString();
        flag = parcel.readString();
        sug_lang_code = parcel.readString();

    }
}
