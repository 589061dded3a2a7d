package com.evrorex.biblimags.models;

import java.util.ArrayList;

public class SubscriptionPrice {
    private String localPrice;
    private boolean paymentThroughGoogle;
    private String pricePerIssue;
    private String priceRident;
    private String savePercentage;
    private String subscriptionDuration;
    private String subscriptionPrice;
    private String usdSubPrice;
    private ArrayList<NoofIssues> numOfIss;
    private String onemonthident;
    private String onemonthsub;
    private String onemonthtype;
    private String oneyearident;
    private String oneyearsub;
    private String oneyeartype;
    private String sixmonthident;
    private String sixmonthsub;
    private String sixmonthtype;
    private String subscriptionNoOfIssue;
    private String threemonthident;
    private String threemonthsub;
    private String threemonthtype;

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public ArrayList<NoofIssues> getNumOfIss() {
        return numOfIss;
    }

    public String getOnemonthident() {
        return onemonthident;
    }

    public String getOnemonthsub() {
        return onemonthsub;
    }

    public String getOnemonthtype() {
        return onemonthtype;
    }

    public String getOneyearident() {
        return oneyearident;
    }

    public String getOneyearsub() {
        return oneyearsub;
    }

    public String getOneyeartype() {
        return oneyeartype;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    public String getPricePerIssue() {
        return pricePerIssue;
    }

    public void setPricePerIssue(String pricePerIssue) {
        this.pricePerIssue = pricePerIssue;
    }

    public String getPriceRident() {
        return priceRident;
    }

    public void setPriceRident(String priceRident) {
        this.priceRident = priceRident;
    }

    public String getSavePercentage() {
        return savePercentage;
    }

    public void setSavePercentage(String savePercentage) {
        this.savePercentage = savePercentage;
    }

    public String getSixmonthident() {
        return sixmonthident;
    }

    public String getSixmonthsub() {
        return sixmonthsub;
    }

    public String getSixmonthtype() {
        return sixmonthtype;
    }

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getSubscriptionNoOfIssue() {
        return subscriptionNoOfIssue;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getThreemonthident() {
        return threemonthident;
    }

    public String getThreemonthsub() {
        return threemonthsub;
    }

    public String getThreemonthtype() {
        return threemonthtype;
    }

    public String getUsdSubPrice() {
        return usdSubPrice;
    }

    public void setUsdSubPrice(String usdSubPrice) {
        this.usdSubPrice = usdSubPrice;
    }

    public void setSubscriptionNoOfIssue(String subscriptionNoOfIssue) {
        this.subscriptionNoOfIssue = subscriptionNoOfIssue;
    }
}
