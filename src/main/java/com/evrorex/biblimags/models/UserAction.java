/*
 * Holds a status, a status code and like and share counts, all as strings that stay null until
 * set, with plain accessors.
 */
package com.evrorex.biblimags.models;

public class UserAction {
    private String statuscode;
    private String likedcount;
    private String sharecount;
    private String status;

    /**
     * The like-count accessor pair is named Likecount but reads and writes the field likedcount.
     */
    public String getLikecount ()
    {
        return likedcount;
    }

    public String getSharecount ()
    {
        return sharecount;
    }

    public String getStatus ()
    {
        return status;
    }

    public String getStatuscode ()
    {
        return statuscode;
    }

    public void setLikecount (String likedcount)
    {
        this.likedcount = likedcount;
    }

    public void setSharecount (String sharecount)
    {
        this.sharecount = sharecount;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public void setStatuscode (String statuscode) {
        this.statuscode = statuscode;
    }
}
