/*
 * Gathers many string parameters and an optional image into one holder. Each field is null until
 * its setter runs, and each accessor only reads or writes its own field. The image is held as an
 * OkHttp MultipartBody.Part, the type OkHttp uses for one part of a multipart request body.
 */
package com.evrorex.biblimags.models;

import okhttp3.MultipartBody;

public class UserId {
    private String selected;

    private String iss_id;

    private String it;

    private String lud;

    private String mgz_tkn;

    private String mid;

    private String os;

    private String pi;

    private String tit;

    private String uid;

    private String udid;

    private String ft;

    private String dev;

    private String ad;

    private String cid;

    /**
     * Id starts with a capital letter, unlike the other fields, and is read and written through
     * getId and setId; it is a separate field from uid and udid.
     */
    private String Id;

    /**
     * Stored exactly as passed in. The class neither builds nor inspects the part, so its headers
     * and body come from whoever sets it.
     */
    private MultipartBody.Part image;

    public String getSelected ()
    {
        return selected;
    }

    public String getIss_id ()
    {
        return iss_id;
    }

    public String getIt ()
    {
        return it;
    }

    public String getLud ()
    {
        return lud;
    }

    public String getMgz_tkn ()
    {
        return mgz_tkn;
    }

    public String getMid ()
    {
        return mid;
    }

    public String getOs ()
    {
        return os;
    }

    public String getPi ()
    {
        return pi;
    }

    public String getTit ()
    {
        return tit;
    }

    public String getUid ()
    {
        return uid;
    }

    public String getUdid ()
    {
        return udid;
    }

    public String getFt ()
    {
        return ft;
    }

    public String getDev ()
    {
        return dev;
    }

    public String getAd ()
    {
        return ad;
    }

    public String getCid ()
    {
        return cid;
    }

    public String getId ()
    {
        return Id;
    }

    public MultipartBody.Part getImage() {
        return image;
    }

    public void setSelected (String selected)
    {
        this.selected = selected;
    }

    public void setIss_id (String iss_id)
    {
        this.iss_id = iss_id;
    }

    public void setIt (String it)
    {
        this.it = it;
    }

    public void setLud (String lud)
    {
        this.lud = lud;
    }

    public void setMgz_tkn (String mgz_tkn)
    {
        this.mgz_tkn = mgz_tkn;
    }

    public void setMid (String mid)
    {
        this.mid = mid;
    }

    public void setOs (String os)
    {
        this.os = os;
    }

    public void setPi (String pi)
    {
        this.pi = pi;
    }

    public void setTit (String tit)
    {
        this.tit = tit;
    }

    public void setUid (String uid)
    {
        this.uid = uid;
    }

    public void setUdid (String udid)
    {
        this.udid = udid;
    }

    public void setFt (String ft)
    {
        this.ft = ft;
    }

    public void setDev (String dev)
    {
        this.dev = dev;
    }

    public void setAd (String ad)
    {
        this.ad = ad;
    }

    public void setCid (String cid)
    {
        this.cid = cid;
    }

    public void setId (String Id)
    {
        this.Id = Id;
    }

    /**
     * Passing null clears the part, the same state as a new object.
     */
    public void setImage(MultipartBody.Part image) {
        this.image = image;
    }
}
