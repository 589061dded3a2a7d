/*
 * Holds a user's purchase-related state: a gold status string, a favourite flag, two lists of
 * string identifiers and a UserDetails object. Each field is read and written through plain
 * accessors with no checks. The lists and objects stay null, and the flag stays false, until a
 * setter runs, so callers must handle null lists.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class PurchaseNotifyModel {

    private String goldStatus;

    private boolean isFavourite;

    private ArrayList<String> singleIssuePurchase;

    private ArrayList<String> subscribedIssueList;

    private UserDetails userDetails;

    public String getGoldStatus() {
        return goldStatus;
    }

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getSingleIssuePurchase.
     */
    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
