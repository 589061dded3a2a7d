/*
 * Pairs a keyword string with a follow flag, both public fields that also have accessors; a new
 * instance holds "" and false.
 */
package com.evrorex.biblimags.models;

public class ArticleKeyword {
    public String keyWord = "";
    public boolean isFollowed = false;

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
