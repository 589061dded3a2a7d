/*
 * Read-only record of nine String properties about a group. With no setters or constructor, only
 * reflection can fill the fields, which otherwise stay null.
 */
package com.evrorex.biblimags.models;

public class GroupsModel {
    private String follows;
    private String grpid;
    private String image;
    private String isFollow;
    private String name;
    private String newposts;
    /**
     * follows, posts and newposts are held as text, so any numeric use needs parsing first and a
     * check for null.
     */
    private String posts;
    private String type;
    private String user_id;

    public String getFollows() {
        return follows;
    }

    public String getGrpid() {
        return grpid;
    }

    public String getImage() {
        return image;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getName() {
        return name;
    }

    public String getNewposts() {
        return newposts;
    }

    public String getPosts() {
        return posts;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }
}
