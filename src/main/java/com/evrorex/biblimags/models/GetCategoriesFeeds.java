/*
 * Represents a category with an id, a name and an optional list of child categories of the same
 * type, forming a tree that can be parcelled whole. writeToParcel writes id, name and then the
 * children, and each child writes its own subtree. The Parcel constructor reads them back
 * recursively, through CREATOR, in that same order.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetCategoriesFeeds implements Parcelable {
    private String id;
    private String name;
    private List<GetCategoriesFeeds> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GetCategoriesFeeds> getSub() {
        return sub;
    }

    public GetCategoriesFeeds() {
    }

    protected GetCategoriesFeeds(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        // A null sub list written by writeTypedList comes back null, and an empty list comes back
        // empty, so callers must still check for null.
        sub = parcel.createTypedArrayList(CREATOR);
    }

    public static final Creator<GetCategoriesFeeds> CREATOR = new Creator<GetCategoriesFeeds>() {
        @Override
        public GetCategoriesFeeds createFromParcel(Parcel parcel) {
            return new GetCategoriesFeeds(parcel);
        }

        @Override
        public GetCategoriesFeeds[] newArray(int count) {
            return new GetCategoriesFeeds[count];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeTypedList(sub);
    }
}
