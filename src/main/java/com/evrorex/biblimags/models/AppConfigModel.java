/*
 * Holds a configuration snapshot: eleven string settings (version text, trial and offer flags,
 * banner images and others) plus three lists of HomePageBanners, HomeText and IssueText entries,
 * each with plain accessors. The three entry types are inner classes, so each instance belongs to
 * an enclosing AppConfigModel. Getters hand back the stored references directly, so a caller that
 * edits a returned list edits this model's list.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class AppConfigModel {

    /**
     * Every string field starts as "", so an absent setting reads as empty rather than null;
     * flag-like values such as isTrialAvailable stay text and must be compared as strings.
     */
    private String issues = "";
    private String mags = "";
    private String free_trial = "";
    private String default_banner = "";
    private String bannerImg = "";
    private String isTrialAvailable = "";
    private String isOfferAvailable = "";
    private String isOfferCountries = "";
    private String ver = "";
    private String ver_msg = "";
    private String isGoldOfferAvailable = "";

    /**
     * The lists start empty rather than null, so iterating a fresh model's lists runs zero times
     * without a null check.
     */
    private ArrayList<HomePageBanners> banners = new ArrayList<>();
    private ArrayList<HomeText> homeTexts = new ArrayList<>();
    private ArrayList<IssueText> issueTexts = new ArrayList<>();

    public String getBannerImg() {
        return bannerImg;
    }

    /**
     * Returns the live list, not a copy; adding or removing banners through it changes this model.
     */
    public ArrayList<HomePageBanners> getBanners() {
        return banners;
    }

    public String getDefault_banner() {
        return default_banner;
    }

    public String getFree_trial() {
        return free_trial;
    }

    public ArrayList<HomeText> getHomeTexts() {
        return homeTexts;
    }

    public String getIsGoldOfferAvailable() {
        return isGoldOfferAvailable;
    }

    public String getIsOfferAvailable() {
        return isOfferAvailable;
    }

    public String getIsOfferCountries() {
        return isOfferCountries;
    }

    public String getIsTrialAvailable() {
        return isTrialAvailable;
    }

    public ArrayList<IssueText> getIssueTexts() {
        return issueTexts;
    }

    public String getIssues() {
        return issues;
    }

    public String getMags() {
        return mags;
    }

    public String getVer() {
        return ver;
    }

    public String getVer_msg() {
        return ver_msg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    /**
     * Stores the given reference as is; passing null makes getBanners return null afterwards and
     * drops the empty-list default.
     */
    public void setBanners(ArrayList<HomePageBanners> banners) {
        this.banners = banners;
    }

    public void setDefault_banner(String default_banner) {
        this.default_banner = default_banner;
    }

    public void setFree_trial(String free_trial) {
        this.free_trial = free_trial;
    }

    public void setHomeTexts(ArrayList<HomeText> homeTexts) {
        this.homeTexts = homeTexts;
    }

    public void setIsGoldOfferAvailable(String isGoldOfferAvailable) {
        this.isGoldOfferAvailable = isGoldOfferAvailable;
    }

    public void setIsOfferAvailable(String isOfferAvailable) {
        this.isOfferAvailable = isOfferAvailable;
    }

    public void setIsOfferCountries(String isOfferCountries) {
        this.isOfferCountries = isOfferCountries;
    }

    public void setIsTrialAvailable(String isTrialAvailable) {
        this.isTrialAvailable = isTrialAvailable;
    }

    public void setIssueTexts(ArrayList<IssueText> issueTexts) {
        this.issueTexts = issueTexts;
    }

    public void setIssues(String issues) {
        this.issues = issues;
    }

    public void setMags(String mags) {
        this.mags = mags;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVer_msg(String ver_msg) {
        this.ver_msg = ver_msg;
    }

    /**
     * Non-static inner class: Java needs an enclosing AppConfigModel instance to create one, e.g.
     * model.new IssueText().
     */
    public class IssueText {
        private String title;
        /**
         * title and type have no initializer, so both are null until set, unlike the "" defaults
         * in HomePageBanners.
         */
        private String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Banner entry pairing a store_id with a thumb; both default to "".
     */
    public class HomePageBanners {
        private String store_id = "";
        private String thumb = "";

        public String getStore_id() {
            return store_id;
        }

        public String getThumb() {
            return thumb;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }

    /**
     * Same title and type shape as IssueText, but a separate type, so entries of the two lists are
     * not interchangeable.
     */
    public class HomeText {
        private String title;
        private String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
