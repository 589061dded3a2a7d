/*
 * Holds one library entry in public string fields with matching getters and setters, and can be
 * passed between Android components as a Parcelable. Only libId, libName and libraryType go into a
 * Parcel. writeToParcel writes them and the Parcel constructor reads them back in the same order,
 * so every other field arrives at its default.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MapLibUser implements Parcelable {
    public String libId;
    public String libName;
    public String lang;
    public String lat;
    public String m;
    public String libStoreID, start_time, end_time, libicon, libraryType;

    public MapLibUser() {

    }

    public String getLibStoreID() {
        return libStoreID;
    }

    public void setLibStoreID(String libStoreID) {
        this.libStoreID = libStoreID;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public void setLibraryType(String libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * Starts as an empty string rather than null. The initializer also runs before the Parcel
     * constructor body, so an unparcelled copy has "" here, while lang, lat, m and the other
     * unparcelled strings are null.
     */
    public String avlArt = "";

    /**
     * The reads must follow the write order in writeToParcel: libId, libName, libraryType.
     * Changing one side only would shift each later value into the wrong field without any error,
     * because all three are strings.
     */
    protected MapLibUser(Parcel in) {
        libId = in.readString();
        libName = in.readString();
        libraryType = in.readString();

    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparcelling; a
     * Parcelable without it cannot be read back.
     */
    public static final Creator<MapLibUser> CREATOR = new Creator<MapLibUser>() {
        @Override
        public MapLibUser createFromParcel(Parcel in) {
            return new MapLibUser(in);
        }

        @Override
        public MapLibUser[] newArray(int size) {
            return new MapLibUser[size];
        }
    };

    public String getLibId() {
        return libId;
    }


    public String getLibicon() {
        return libicon;
    }

    public void setLibicon(String libicon) {
        this.libicon = libicon;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getAvlArt() {
        return avlArt;
    }

    public void setAvlArt(String avlArt) {
        this.avlArt = avlArt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep the count and order of these writes in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(libId);
        dest.writeString(libName);
        dest.writeString(libraryType);

    }
}
