/*
 * Holds one magazine's catalogue record as 36 string fields and moves it between Android
 * components as a Parcelable. Every field starts as an empty string, so a fresh object never
 * returns null from its getters. A null can still appear after a setter or the 24-argument
 * constructor is given null, or after a null has been written to and read back from a Parcel.
 * writeToParcel and the Parcel constructor must list the fields in exactly the same order, and
 * CREATOR is the entry point Android uses to rebuild instances from that stream.
 */
package com.evrorex.biblimags.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class GetMagazineData implements Parcelable {
    /**
     * Fields are package-private, so other classes in this package can read or write them directly
     * without the accessors. All flags, dates and versions are kept as raw strings exactly as
     * supplied, with no parsing or validation.
     */
    String and_lst_mag_img = "";
    String age_rate = "";
    String status = "";
    String lastUpDate = "";
    String mag_iss_ver = "";
    String and_first_issue_date = "";
    String and_last_issue_date = "";
    String latest_issue_id = "";
    String mag_Name = "";
    String mag_cdn_ver = "";
    String mag_version = "";
    String mag_meta_version = "";
    String mag_gold = "";
    String mag_description = "";
    String mag_Notes = "";
    String isCouponAvailable = "";
    String isSpecialIssueAvailable = "";
    String publisherName = "";
    String magLanguage = "";
    String magCountry = "";
    String version_no = "";
    String keywords = "";
    String pcat = "";
    String scat = "";
    String isArticleAvailable = "";
    String isGold = "";
    String isSubAvailable = "";
    String newsFeedId = "";
    String geoBlock = "";
    String isAdsupported = "";
    String relatedMagazines = "";
    String langCode = "";
    String originCode = "";
    String pubId = "";
    String blockedPages = "";
    String pageFrequency = "";

    public String getAnd_lst_mag_img() {
        return and_lst_mag_img;
    }

    public void setAnd_lst_mag_img(String and_lst_mag_img) {
        this.and_lst_mag_img = and_lst_mag_img;
    }

    public String getAge_rate() {
        return age_rate;
    }

    public void setAge_rate(String age_rate) {
        this.age_rate = age_rate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastUpDate() {
        return lastUpDate;
    }

    public void setLastUpDate(String lastUpDate) {
        this.lastUpDate = lastUpDate;
    }

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public void setMag_iss_ver(String mag_iss_ver) {
        this.mag_iss_ver = mag_iss_ver;
    }

    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public void setAnd_first_issue_date(String and_first_issue_date) {
        this.and_first_issue_date = and_first_issue_date;
    }

    public String getAnd_last_issue_date() {
        return and_last_issue_date;
    }

    public void setAnd_last_issue_date(String and_last_issue_date) {
        this.and_last_issue_date = and_last_issue_date;
    }

    public String getLatest_issue_id() {
        return latest_issue_id;
    }

    public void setLatest_issue_id(String latest_issue_id) {
        this.latest_issue_id = latest_issue_id;
    }

    public String getMag_Name() {
        return mag_Name;
    }

    public void setMag_Name(String mag_Name) {
        this.mag_Name = mag_Name;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public void setMag_cdn_ver(String mag_cdn_ver) {
        this.mag_cdn_ver = mag_cdn_ver;
    }

    public String getMag_version() {
        return mag_version;
    }

    public void setMag_version(String mag_version) {
        this.mag_version = mag_version;
    }

    public String getMag_meta_version() {
        return mag_meta_version;
    }

    public void setMag_meta_version(String mag_meta_version) {
        this.mag_meta_version = mag_meta_version;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public void setMag_gold(String mag_gold) {
        this.mag_gold = mag_gold;
    }

    public String getMag_description() {
        return mag_description;
    }

    public void setMag_description(String mag_description) {
        this.mag_description = mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public void setMag_Notes(String mag_Notes) {
        this.mag_Notes = mag_Notes;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public void setIsCouponAvailable(String isCouponAvailable) {
        this.isCouponAvailable = isCouponAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public void setIsSpecialIssueAvailable(String isSpecialIssueAvailable) {
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getMagLanguage() { return magLanguage; };

    public void setMagLanguage(String magLanguage) { this.magLanguage = magLanguage; }
    
    public String getMagCountry() { return magCountry; };

    public void setMagCountry(String magCountry) { this.magCountry = magCountry; }

    /**
     * The accessor name differs from the field it returns: it reads and writes version_no, which
     * is separate from mag_meta_version.
     */
    public String getMag_Meta_Version_No_LDB() {
        return version_no;
    }

    public void setMag_Meta_Version_No_LDB(String version_no) { this.version_no = version_no; }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPcat() {
        return pcat;
    }

    public void setPcat(String pcat) {
        this.pcat = pcat;
    }

    public String getScat() {
        return scat;
    }

    public void setScat(String scat) {
        this.scat = scat;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public void setIsArticleAvailable(String isArticleAvailable) {
        this.isArticleAvailable = isArticleAvailable;
    }

    public String getIsGold() {
        return isGold;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public void setIsAdsupported(String isAdsupported) {
        this.isAdsupported = isAdsupported;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public void setRelatedMagazines(String relatedMagazines) {
        this.relatedMagazines = relatedMagazines;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getBlockedPages() {
        return blockedPages;
    }

    public void setBlockedPages(String blockedPages) {
        this.blockedPages = blockedPages;
    }

    public String getPageFrequency() {
        return pageFrequency;
    }

    public void setPageFrequency(String pageFrequency) {
        this.pageFrequency = pageFrequency;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public void setIsSubAvailable(String isSubAvailable) {
        this.isSubAvailable = isSubAvailable;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(String newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String getGeoBlock() {
        return geoBlock;
    }

    public void setGeoBlock(String geoBlock) {
        this.geoBlock = geoBlock;
    }

    /**
     * Leaves every field at its empty-string default. Callers fill the fields through the setters.
     */
    public GetMagazineData() {

    }

    /**
     * Sets 24 of the 36 fields by position. All parameters are Strings, so two swapped arguments
     * still compile and silently land in the wrong fields. The 12 fields from keywords through
     * pageFrequency are not parameters and keep their empty-string defaults. The isSubscribed
     * argument is stored in isSubAvailable.
     */
    public GetMagazineData(String and_lst_mag_img, String age_rate, String status, String lastUpDate,
                           String mag_iss_ver, String and_first_issue_date, String and_last_issue_date, String latest_issue_id,
                           String mag_name, String mag_cdn_ver, String mag_version, String mag_meta_version, String mag_gold,
                           String mag_description, String mag_Notes, String isCouponAvailable, String isSpecialIssueAvailable,
                           String publisherName, String magLanguage, String magCountry,
                           String version_no, String isSubscribed, String newsFeedId, String geoBlock) {
        this.and_lst_mag_img = and_lst_mag_img;
        this.age_rate = age_rate;
        this.status = status;
        this.lastUpDate = lastUpDate;
        this.mag_iss_ver = mag_iss_ver;
        this.and_first_issue_date = and_first_issue_date;
        this.and_last_issue_date = and_last_issue_date;
        this.latest_issue_id = latest_issue_id;
        this.mag_Name = mag_name;
        this.mag_cdn_ver = mag_cdn_ver;
        this.mag_version = mag_version;
        this.mag_meta_version = mag_meta_version;
        this.mag_gold = mag_gold;
        this.mag_description = mag_description;
        this.mag_Notes = mag_Notes;
        this.isCouponAvailable = isCouponAvailable;
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
        this.publisherName = publisherName;
        this.magLanguage = magLanguage;
        this.magCountry = magCountry;
        this.version_no = version_no;
        this.isSubAvailable = isSubscribed;
        this.newsFeedId = newsFeedId;
        this.geoBlock = geoBlock;
    }

    /**
     * Android rebuilds an instance from a Parcel through this static field, which must be public
     * and named CREATOR. createFromParcel hands the stream to the protected constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<GetMagazineData> CREATOR = new Parcelable.Creator<GetMagazineData>() {
        @Override
        public GetMagazineData createFromParcel(Parcel in) {
            return new GetMagazineData(in);
        }

        @Override
        public GetMagazineData[] newArray(int size) {
            return new GetMagazineData[size];
        }
    };

    /**
     * Reads the 36 strings in the order writeToParcel wrote them. This is not the declaration
     * order: isSubAvailable, newsFeedId and geoBlock come last here. Reading a field out of turn
     * shifts every later value into the wrong field without raising an error.
     */
    protected GetMagazineData(Parcel in) {
        and_lst_mag_img = in.readString();
        age_rate = in.readString();
        status = in.readString();
        lastUpDate = in.readString();
        mag_iss_ver = in.readString();
        and_first_issue_date = in.readString();
        and_last_issue_date = in.readString();
        latest_issue_id = in.readString();
        mag_Name = in.readString();
        mag_cdn_ver = in.readString();
        mag_version = in.readString();
        mag_meta_version = in.readString();
        mag_gold = in.readString();
        mag_description = in.readString();
        mag_Notes = in.readString();
        isCouponAvailable = in.readString();
        isSpecialIssueAvailable = in.readString();
        publisherName = in.readString();
        magLanguage = in.readString();
        magCountry = in.readString();
        version_no = in.readString();
        // keywords through pageFrequency follow version_no, mirroring the write side.
        keywords = in.readString();
        pcat = in.readString();
        scat = in.readString();
        isArticleAvailable = in.readString();
        isGold = in.readString();
        isAdsupported = in.readString();
        relatedMagazines = in.readString();
        langCode = in.readString();
        originCode = in.readString();
        pubId = in.readString();
        blockedPages = in.readString();
        pageFrequency = in.readString();
        // Written last in writeToParcel, so they are read last here, even though they are declared
        // earlier in the class.
        isSubAvailable = in.readString();
        newsFeedId = in.readString();
        geoBlock = in.readString();
    }

    /**
     * Writes one string per field in a fixed order that the Parcel constructor replays. A field
     * added to the class must be added to both methods at the same position, or it will not
     * survive a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(and_lst_mag_img);
        dest.writeString(age_rate);
        dest.writeString(status);
        dest.writeString(lastUpDate);
        dest.writeString(mag_iss_ver);
        dest.writeString(and_first_issue_date);
        dest.writeString(and_last_issue_date);
        dest.writeString(latest_issue_id);
        dest.writeString(mag_Name);
        dest.writeString(mag_cdn_ver);
        dest.writeString(mag_version);
        dest.writeString(mag_meta_version);
        dest.writeString(mag_gold);
        dest.writeString(mag_description);
        dest.writeString(mag_Notes);
        dest.writeString(isCouponAvailable);
        dest.writeString(isSpecialIssueAvailable);
        dest.writeString(publisherName);
        dest.writeString(magLanguage);
        dest.writeString(magCountry);
        dest.writeString(version_no);
        dest.writeString(keywords);
        dest.writeString(pcat);
        dest.writeString(scat);
        dest.writeString(isArticleAvailable);
        dest.writeString(isGold);
        dest.writeString(isAdsupported);
        dest.writeString(relatedMagazines);
        dest.writeString(langCode);
        dest.writeString(originCode);
        dest.writeString(pubId);
        dest.writeString(blockedPages);
        dest.writeString(pageFrequency);
        dest.writeString(isSubAvailable);
        dest.writeString(newsFeedId);
        dest.writeString(geoBlock);
    }

    /**
     * Returns 0 because the object carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
