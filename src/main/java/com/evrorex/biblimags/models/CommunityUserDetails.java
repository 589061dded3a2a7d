/*
 * Mutable profile summary of five strings, each with a getter and setter. The follower and
 * following counts and the follow flag are text, not numbers or booleans, so callers must parse
 * them before any arithmetic or test; nothing here converts or checks them.
 */
package com.evrorex.biblimags.models;

public class CommunityUserDetails {
    private String followersCount;
    private String followingCount;
    private String userIamge;
    private String userIsFollow;
    private String userName;

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getUserIamge() {
        return userIamge;
    }

    public void setUserIamge(String userIamge) {
        this.userIamge = userIamge;
    }

    public String getUserIsFollow() {
        return userIsFollow;
    }

    public void setUserIsFollow(String userIsFollow) {
        this.userIsFollow = userIsFollow;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
