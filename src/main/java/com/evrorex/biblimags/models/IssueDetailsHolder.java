/*
 * Gathers one magazine's metadata, its regular and special issue lists with their price lists,
 * lists of purchased, subscribed and downloading ids, a forex price, a gold status and user
 * details in one mutable holder. Nothing is computed here: each setter replaces a reference, and
 * each getter returns the object last stored, not a copy. Two id lists start empty, while every
 * other reference starts null, so readers must check for null on those until a setter runs.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class IssueDetailsHolder {
    private ArrayList<String> downloadingArrayList;
    private ForexPrice forexPrice;
    private String goldStatus;
    private boolean hasToShowSpecialIssueViewAll;
    private boolean favourite;
    /**
     * Null until setIssueList runs; unlike the purchased and subscribed id lists, it has no empty
     * default.
     */
    private ArrayList<Issues> issueList;
    private ArrayList<SingleIssuePrice> issuePriceList;
    private GetMagazineData metaData;
    /**
     * Starts as an empty list rather than null, so callers can call contains or add before any
     * setter runs. setSingleIssuePurchasedList(null) removes that guarantee.
     */
    private ArrayList<String> singleIssuePurchasedList = new ArrayList<>();
    private ArrayList<Issues> specialIssueList;
    /**
     * Kept apart from specialIssueList; nothing here ties the two lists' lengths or order
     * together.
     */
    private ArrayList<SingleIssuePrice> specialIssuePriceList;
    /**
     * Empty by default for the same reason as singleIssuePurchasedList, and replaced wholesale by
     * its setter.
     */
    private ArrayList<String> subscribedIssueListArray = new ArrayList<>();
    private UserDetails userDetails;
    /**
     * No method here assigns it, so isGeoBasedGoldUser returns false unless reflection sets the
     * field.
     */
    private boolean geoBasedGoldUser;

    public void setDownloadingArrayList(ArrayList<String> downloadingArrayList) {
        this.downloadingArrayList = downloadingArrayList;
    }

    public boolean isFavourite() {
        return favourite;
    }

    /**
     * Pairs with isFavourite even though the setter carries the Is prefix.
     */
    public void setIsFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public boolean isGeoBasedGoldUser() {
        return geoBasedGoldUser;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }

    public boolean isHasToShowSpecialIssueViewAll() {
        return hasToShowSpecialIssueViewAll;
    }

    public void setHasToShowSpecialIssueViewAll(boolean hasToShowSpecialIssueViewAll) {
        this.hasToShowSpecialIssueViewAll = hasToShowSpecialIssueViewAll;
    }

    public ArrayList<Issues> getIssueList() {
        return issueList;
    }

    public void setIssueList(ArrayList<Issues> issueList) {
        this.issueList = issueList;
    }

    public ArrayList<SingleIssuePrice> getIssuePriceList() {
        return issuePriceList;
    }

    public void setIssuePriceList(ArrayList<SingleIssuePrice> issuePriceList) {
        this.issuePriceList = issuePriceList;
    }

    public GetMagazineData getMetaData() {
        return metaData;
    }

    public void setMetaData(GetMagazineData metaData) {
        this.metaData = metaData;
    }

    public ArrayList<String> getSingleIssuePurchasedList() {
        return singleIssuePurchasedList;
    }

    public void setSingleIssuePurchasedList(ArrayList<String> singleIssuePurchasedList) {
        this.singleIssuePurchasedList = singleIssuePurchasedList;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }

    public void setSpecialIssueList(ArrayList<Issues> specialIssueList) {
        this.specialIssueList = specialIssueList;
    }

    public ArrayList<SingleIssuePrice> getSpecialIssuePriceList() {
        return specialIssuePriceList;
    }

    public void setSpecialIssuePriceList(ArrayList<SingleIssuePrice> specialIssuePriceList) {
        this.specialIssuePriceList = specialIssuePriceList;
    }

    public ArrayList<String> getSubscribedIssueListArray() {
        return subscribedIssueListArray;
    }

    public void setSubscribedIssueListArray(ArrayList<String> subscribedIssueListArray) {
        this.subscribedIssueListArray = subscribedIssueListArray;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
