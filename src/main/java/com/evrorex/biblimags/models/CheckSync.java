/*
 * Nine read-only string values named ad, mag_gold, mag_subs, my_clips, my_favourite, my_interest,
 * tbl_article, tbl_live_follow and user_issue. None has a setter, and nothing here types, parses
 * or checks them, so callers must interpret the text themselves.
 */
package com.evrorex.biblimags.models;

public class CheckSync {
    private String ad;
    private String mag_gold;
    private String mag_subs;
    private String my_clips;
    private String my_favourite;
    private String my_interest;
    private String tbl_article;
    private String tbl_live_follow;
    private String user_issue;

    public String getAd() {
        return ad;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public String getMag_subs() {
        return mag_subs;
    }

    public String getMy_clips() {
        return my_clips;
    }

    public String getMy_favourite() {
        return my_favourite;
    }

    public String getMy_interest() {
        return my_interest;
    }

    public String getTbl_article() {
        return tbl_article;
    }

    public String getTbl_live_follow() {
        return tbl_live_follow;
    }

    public String getUser_issue() {
        return user_issue;
    }
}
