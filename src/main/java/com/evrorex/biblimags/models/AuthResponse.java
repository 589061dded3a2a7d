/*
 * Carries an authentication reply as a mutable bean: status and message, user, library and contact
 * fields, jwtoken, the bk_lud, fav_lud and clip_lud strings and a list of LibUser entries, with
 * one getter and one setter per field. Nothing is validated or converted; every value, including
 * isPassword, isnewspaper and isjournal, stays a string exactly as set. toString renders every
 * field into one string.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class AuthResponse {

    /**
     * The first nineteen fields default to "", so their getters return empty text rather than null
     * until a setter stores null.
     */
    private String enddate = "";
    private String libname = "";
    /**
     * otplength is kept as text; a caller needing a number must parse it, and Integer.parseInt
     * fails on the "" default.
     */
    private String otplength = "";
    private String usertype = "";
    private String uid = "";
    private String uuid = "";
    private String password = "";
    private String status = "";
    private String message = "";
    private String jwtoken = "";
    private String email = "";
    private String mobile = "";
    private String libid = "";
    private String uploadedID = "";
    private String bk_lud = "";
    private String fav_lud = "";
    private String clip_lud = "";
    private String fname = "";
    private String isPassword = "";
    /**
     * userlibdet, lname, isnewspaper and isjournal have no initializer, so unlike the fields above
     * they are null until set; on a fresh instance getUserlibdet().size() throws
     * NullPointerException.
     */
    private ArrayList<LibUser> userlibdet;
    private String lname;
    private String isnewspaper;
    private String isjournal;

    public String getBk_lud() {
        return bk_lud;
    }

    public String getClip_lud() {
        return clip_lud;
    }

    public String getEmail() {
        return email;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getFav_lud() {
        return fav_lud;
    }

    public String getFname() {
        return fname;
    }

    public String getIsPassword() {
        return isPassword;
    }

    public String getIsjournal() {
        return isjournal;
    }

    public String getIsnewspaper() {
        return isnewspaper;
    }

    public String getJwtoken() {
        return jwtoken;
    }

    public String getLibid() {
        return libid;
    }

    public String getLibname() {
        return libname;
    }

    public String getLname() {
        return lname;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOtplength() {
        return otplength;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getUploadedID() {
        return uploadedID;
    }

    /**
     * Returns the stored list itself, so edits through it change this object; it is null if never
     * set.
     */
    public ArrayList<LibUser> getUserlibdet() {
        return userlibdet;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBk_lud(String bk_lud) {
        this.bk_lud = bk_lud;
    }

    public void setClip_lud(String clip_lud) {
        this.clip_lud = clip_lud;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setFav_lud(String fav_lud) {
        this.fav_lud = fav_lud;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setIsPassword(String isPassword) {
        this.isPassword = isPassword;
    }

    public void setIsjournal(String isjournal) {
        this.isjournal = isjournal;
    }

    public void setIsnewspaper(String isnewspaper) {
        this.isnewspaper = isnewspaper;
    }

    public void setJwtoken(String jwtoken) {
        this.jwtoken = jwtoken;
    }

    public void setLibid(String libid) {
        this.libid = libid;
    }

    public void setLibname(String libname) {
        this.libname = libname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOtplength(String otplength) {
        this.otplength = otplength;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUploadedID(String uploadedID) {
        this.uploadedID = uploadedID;
    }

    /**
     * Keeps the caller's list reference without copying, so later edits to that list show up here.
     */
    public void setUserlibdet(ArrayList<LibUser> userlibdet) {
        this.userlibdet = userlibdet;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Concatenates all 23 fields in declaration order; strings are single-quoted, and userlibdet
     * is printed through ArrayList.toString, which calls toString on each LibUser.
     */
    @Override
    public String toString() {
        // A field left null prints as the text null, e.g. lname='null' and userlibdet=null on a
        // fresh instance, while "" fields print as enddate=''.
        return "AuthResponse{" +
                "enddate='" + enddate + '\'' +
                ", libname='" + libname + '\'' +
                ", otplength='" + otplength + '\'' +
                ", usertype='" + usertype + '\'' +
                ", uid='" + uid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", password='" + password + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", jwtoken='" + jwtoken + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", libid='" + libid + '\'' +
                ", uploadedID='" + uploadedID + '\'' +
                ", bk_lud='" + bk_lud + '\'' +
                ", fav_lud='" + fav_lud + '\'' +
                ", clip_lud='" + clip_lud + '\'' +
                ", fname='" + fname + '\'' +
                ", isPassword='" + isPassword + '\'' +
                ", userlibdet=" + userlibdet +
                ", lname='" + lname + '\'' +
                ", isnewspaper='" + isnewspaper + '\'' +
                ", isjournal='" + isjournal + '\'' +
                '}';
    }
}
