package com.evrorex.biblimags.models;

public class TopUserModel {
    private String isfollowing;
    private String followercount;
    private String image;
    private String likes;
    private String name;
    private String usrid;

    public String getFollowercount() {
        return followercount;
    }

    public String getImage() {
        return image;
    }

    public String getIsfollowing() {
        return isfollowing;
    }

    public void setIsfollowing(String isfollowing) {
        this.isfollowing = isfollowing;
    }

    public String getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public String getUsrid() {
        return usrid;
    }
}
