/*
 * Wraps a list of GetCategoriesFeeds so that it can travel in a Parcel. The list is written with
 * writeTypedList and rebuilt through GetCategoriesFeeds.CREATOR, so each element is parcelled by
 * its own type.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NewsSourceFeedModel implements Parcelable {
    public ArrayList<GetCategoriesFeeds> Category;

    public ArrayList<GetCategoriesFeeds> getCategory() {
        return Category;
    }

    public void setCategory(ArrayList<GetCategoriesFeeds> category) {
        Category = category;
    }

    /**
     * createTypedArrayList returns null when writeTypedList was given null, so a model parcelled
     * without categories comes back with Category null rather than empty.
     */
    protected NewsSourceFeedModel(Parcel in) {
        Category = in.createTypedArrayList(GetCategoriesFeeds.CREATOR);

    }

    public static final Creator<NewsSourceFeedModel> CREATOR = new Creator<NewsSourceFeedModel>() {
        @Override
        public NewsSourceFeedModel createFromParcel(Parcel in) {
            return new NewsSourceFeedModel(in);
        }

        @Override
        public NewsSourceFeedModel[] newArray(int size) {
            return new NewsSourceFeedModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Category);
    }
}
