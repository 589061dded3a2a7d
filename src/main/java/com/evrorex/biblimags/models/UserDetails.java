/*
 * Carries one user's profile and settings values as strings so they can pass between Android
 * components inside a Parcel. Setters store values as given, except setAgeBlock. writeToParcel and
 * the Parcel constructor copy the same 28 fields in the same order, so CREATOR can rebuild an
 * equal object on the other side. A field added to one must be added at the same position in the
 * other, or every later field is read into the wrong slot.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDetails implements Parcelable {
    /**
     * Every field starts as an empty string, so a freshly built object returns "" rather than null
     * until a setter or the Parcel constructor replaces it.
     */
    private String ageRating = "";
    private String uuID = "";
    private String mag_lst_ad_dt = "";
    private String myInt_lst_ad_dt = "";
    private String fav_lst_ad_dt = "";
    private String pur_lst_ad_dt = "";
    private String art_pur_lst_ad_dt = "";
    private String sub_lst_ad_dt = "";
    private String mag_gold_lst_ad_dt = "";
    private String bookmark_lst_ad_dt = "";
    private String country_Code = "";
    private String storeID = "";
    private String userID = "";
    private String isPublisher = "";
    private String libUsrId = "";
    private String isFBUser = "";
    private String usrFName = "";
    private String usrEmail = "";
    private String usrImg = "";
    private String usrName = "";
    private String fb_graphid = "";
    private String update_mag_banner_cat = "";
    private String update_magazines_for_category = "";
    private String last_sync_time = "";
    private String isNewUser = "";
    private String gender = "";
    private String year = "";
    private String ageBlock= "";


    public String getAgeBlock() {
        return ageBlock;
    }

    /**
     * Maps null or empty input to "0": setAgeBlock("") stores "0" and setAgeBlock("3") stores "3".
     * Only this setter does so; the default value stays "" and the Parcel constructor assigns the
     * field directly.
     */
    public void setAgeBlock(String ageBlock) {
        if (ageBlock==null||ageBlock.isEmpty()){
            ageBlock= "0";
        }
        this.ageBlock = ageBlock;
    }

    /**
     * The Android framework reads this static CREATOR field to rebuild objects from a Parcel.
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    public String getAgeRating() {
        return ageRating;
    }

    /**
     * Like the other plain setters below, stores the value unchanged, including null, which then
     * replaces the empty-string default.
     */
    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public String getUuID() {
        return uuID;
    }

    public void setUuID(String uuID) {
        this.uuID = uuID;
    }

    public String getMag_lst_ad_dt() {
        return mag_lst_ad_dt;
    }

    public void setMag_lst_ad_dt(String mag_lst_ad_dt) {
        this.mag_lst_ad_dt = mag_lst_ad_dt;
    }

    public String getMyInt_lst_ad_dt() {
        return myInt_lst_ad_dt;
    }

    public void setMyInt_lst_ad_dt(String myInt_lst_ad_dt) {
        this.myInt_lst_ad_dt = myInt_lst_ad_dt;
    }

    public String getFav_lst_ad_dt() {
        return fav_lst_ad_dt;
    }

    public void setFav_lst_ad_dt(String fav_lst_ad_dt) {
        this.fav_lst_ad_dt = fav_lst_ad_dt;
    }

    public String getPur_lst_ad_dt() {
        return pur_lst_ad_dt;
    }

    public void setPur_lst_ad_dt(String pur_lst_ad_dt) {
        this.pur_lst_ad_dt = pur_lst_ad_dt;
    }

    public String getArt_pur_lst_ad_dt() {
        return art_pur_lst_ad_dt;
    }

    public void setArt_pur_lst_ad_dt(String art_pur_lst_ad_dt) {
        this.art_pur_lst_ad_dt = art_pur_lst_ad_dt;
    }

    public String getSub_lst_ad_dt() {
        return sub_lst_ad_dt;
    }

    public void setSub_lst_ad_dt(String sub_lst_ad_dt) {
        this.sub_lst_ad_dt = sub_lst_ad_dt;
    }

    public String getMag_gold_lst_ad_dt() {
        return mag_gold_lst_ad_dt;
    }

    public void setMag_gold_lst_ad_dt(String mag_gold_lst_ad_dt) {
        this.mag_gold_lst_ad_dt = mag_gold_lst_ad_dt;
    }

    public String getBookmark_lst_ad_dt() {
        return bookmark_lst_ad_dt;
    }

    public void setBookmark_lst_ad_dt(String bookmark_lst_ad_dt) {
        this.bookmark_lst_ad_dt = bookmark_lst_ad_dt;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public void setCountry_Code(String country_Code) {
        this.country_Code = country_Code;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIsPublisher() {
        return isPublisher;
    }

    public void setIsPublisher(String isPublisher) {
        this.isPublisher = isPublisher;
    }

    public String getLibUsrId() {
        return libUsrId;
    }

    public void setLibUsrId(String libUsrId) {
        this.libUsrId = libUsrId;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    public void setIsFBUser(String isFBUser) {
        this.isFBUser = isFBUser;
    }

    public String getUsrFName() {
        return usrFName;
    }

    public void setUsrFName(String usrFName) {
        this.usrFName = usrFName;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public String getUsrImg() {
        return usrImg;
    }

    public void setUsrImg(String usrImg) {
        this.usrImg = usrImg;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public String getFb_graphid() {
        return fb_graphid;
    }

    public void setFb_graphid(String fb_graphid) {
        this.fb_graphid = fb_graphid;
    }

    public String getUpdate_mag_banner_cat() {
        return update_mag_banner_cat;
    }

    public void setUpdate_mag_banner_cat(String update_mag_banner_cat) {
        this.update_mag_banner_cat = update_mag_banner_cat;
    }

    public String getUpdate_magazines_for_category() {
        return update_magazines_for_category;
    }

    public void setUpdate_magazines_for_category(String update_magazines_for_category) {
        this.update_magazines_for_category = update_magazines_for_category;
    }

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }


    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one by one. A
     * Parcel records no field names, so only position ties a written string to its field. Null
     * fields are written as null strings and come back as null, not as "". The flags argument is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ageRating is the first string in the Parcel, matching the first readString in the
        // constructor.
        dest.writeString(ageRating);
        dest.writeString(uuID);
        dest.writeString(mag_lst_ad_dt);
        dest.writeString(myInt_lst_ad_dt);
        dest.writeString(fav_lst_ad_dt);
        dest.writeString(pur_lst_ad_dt);
        dest.writeString(art_pur_lst_ad_dt);
        dest.writeString(sub_lst_ad_dt);
        dest.writeString(mag_gold_lst_ad_dt);
        dest.writeString(bookmark_lst_ad_dt);
        dest.writeString(country_Code);
        dest.writeString(storeID);
        dest.writeString(userID);
        dest.writeString(isPublisher);
        dest.writeString(libUsrId);
        dest.writeString(isFBUser);
        dest.writeString(usrFName);
        dest.writeString(usrEmail);
        dest.writeString(usrImg);
        dest.writeString(usrName);
        dest.writeString(fb_graphid);
        dest.writeString(update_mag_banner_cat);
        dest.writeString(update_magazines_for_category);
        dest.writeString(last_sync_time);
        dest.writeString(isNewUser);
        dest.writeString(gender);
        dest.writeString(year);
        // ageBlock is written last, so it must also stay the last value read in the Parcel
        // constructor.
        dest.writeString(ageBlock);
    }

    /**
     * Leaves every field at its empty-string default, including ageBlock, which setAgeBlock would
     * have turned into "0".
     */
    public UserDetails() {
    }

    /**
     * Reads the 28 strings in exactly the order writeToParcel wrote them and assigns the fields
     * directly, so no setter logic runs here; a null or empty ageBlock stays as it was written.
     */
    protected UserDetails(Parcel in) {
        ageRating = in.readString();
        uuID = in.readString();
        mag_lst_ad_dt = in.readString();
        myInt_lst_ad_dt = in.readString();
        fav_lst_ad_dt = in.readString();
        pur_lst_ad_dt = in.readString();
        art_pur_lst_ad_dt = in.readString();
        sub_lst_ad_dt = in.readString();
        mag_gold_lst_ad_dt = in.readString();
        bookmark_lst_ad_dt = in.readString();
        country_Code = in.readString();
        storeID = in.readString();
        userID = in.readString();
        isPublisher = in.readString();
        libUsrId = in.readString();
        isFBUser = in.readString();
        usrFName = in.readString();
        usrEmail = in.readString();
        usrImg = in.readString();
        usrName = in.readString();
        fb_graphid = in.readString();
        update_mag_banner_cat = in.readString();
        update_magazines_for_category = in.readString();
        last_sync_time = in.readString();
        isNewUser = in.readString();
        gender = in.readString();
        year = in.readString();
        ageBlock = in.readString();
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors, which is the case
     * this bit mask would flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
