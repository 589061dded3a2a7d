package com.evrorex.biblimags.models;

public class MagazineMetaDataNew {
    private String ageRate;
    private String blockedPages;
    private String country;
    private String geoblock;
    private String isAdsupported;
    private String isArticleAvailable;
    private String isCouponAvailable;
    private String isGold;
    private String isSpecialEditionAvailable;
    private String isSubscriptionAvailable;
    private String keywords;
    private String langCode;
    private String magId;
    private String magazineDescription;
    private String magazineLanguage;
    private String magazineName;
    private String newsfeedID;
    private String notes;
    private String originCode;
    private String pageFrequency;
    private String pcat;
    private String pubId;
    private String publisherName;
    private String relatedMagazines;
    private String scat;
    private String status;
    private String image;

    public String getAgeRate() {
        return ageRate;
    }

    public String getImage() {
        return image;
    }

    public String getBlockedPages() {
        return blockedPages;
    }

    public String getCountry() {
        return country;
    }

    public String getGeoblock() {
        return geoblock;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public String getIsGold() {
        return isGold;
    }

    public String getIsSpecialEditionAvailable() {
        return isSpecialEditionAvailable;
    }

    public String getIsSubscriptionAvailable() {
        return isSubscriptionAvailable;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagazineDescription() {
        return magazineDescription;
    }

    public String getMagazineLanguage() {
        return magazineLanguage;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getNewsfeedID() {
        return newsfeedID;
    }

    public String getNotes() {
        return notes;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getPageFrequency() {
        return pageFrequency;
    }

    public String getPcat() {
        return pcat;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public String getScat() {
        return scat;
    }

    public String getStatus() {
        return status;
    }
}
