/*
 * Callback contract through which article UI reports share, favorite and report taps, toggles a
 * busy state and delivers a loaded post image.
 */
package com.evrorex.biblimags.c;

import android.graphics.drawable.Drawable;

import com.evrorex.biblimags.models.PostModels;

public interface ArticleActionListener {
    void onShareClicked(String title, String id, String fav);
    void onFavoriteClicked(String title, String id, String fav);
    void onReportClicked(String title, String id, String fav);
    void setBusy(boolean on);
    void setPostImage(Drawable image, PostModels.Post postlist);
}
