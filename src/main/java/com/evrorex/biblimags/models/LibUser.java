package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LibUser implements Parcelable {
    private String expire_date;
    public String libId;
    public String libName;
    public String libraryType;

    public String getExpire_date() {
        return expire_date;
    }

    public String getLibId() {
        return libId;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public LibUser() {
    }

    protected LibUser(Parcel parcel) {
        expire_date = parcel.readString();
        libId = parcel.readString();
        libName = parcel.readString();
        libraryType = parcel.readString();
    }

    public static final Creator<LibUser> CREATOR = new Creator<LibUser>() {
        @Override
        public LibUser createFromParcel(Parcel parcel) {
            return new LibUser(parcel);
        }

        @Override
        public LibUser[] newArray(int count) {
            return new LibUser[count];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(expire_date);
        parcel.writeString(libId);
        parcel.writeString(libName);
        parcel.writeString(libraryType);
    }
}
