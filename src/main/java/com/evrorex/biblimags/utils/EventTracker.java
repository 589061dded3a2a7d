/*
 * Wraps FlurryAgent.logEvent: each method fixes an event name and pairs its arguments with
 * parameter keys. All of them pass through one private builder that turns the alternating key and
 * value list into a map. No state is kept, so any number of instances can log.
 */
package com.evrorex.biblimags.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events of the app. Callers open the Flurry session (FlurryAgent.onStartSession) around
 * these calls; the application starts Flurry with SessionUtils.getFlurryKey().
 */
public class EventTracker {

    /**
     * The context is not kept or used; events go through the static FlurryAgent.
     */
    public EventTracker(Context context) {
    }

    private void log(String event, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Reads pairs only while a value follows its key, so a trailing key without a value is
        // dropped. Logging ("Search", "Keyword", null) sends Keyword with an empty string, and a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        FlurryAgent.logEvent(event, params);
    }

    /** A named tap or action, for example a banner ("MagazineBanner") or "Subscribe". */
    public void logEvent(String event) {
        // Sends the event with no parameters at all, unlike the one-value overload.
        FlurryAgent.logEvent(event);
    }

    /** A named event with one value, for example a share ("MagazineSharing", "twitter"). */
    public void logEvent(String event, String value) {
        log(event, "Value", value);
    }

    /** The screen a payment or item view comes from, with its details. */
    public void logScreenEvent(String screen, String type, String item, String mode) {
        // Null screen details become empty strings, so all four keys are always present.
        log("Screen", "Screen", screen, "Type", type, "Item", item, "Mode", mode);
    }

    public void logPurchaseStarted(String purchaseType) {
        log("Purchase Started", "Purchase Type", purchaseType);
    }

    public void logPurchaseSuccess(String purchaseType, String purchaseData) {
        log("Purchase Success", "Purchase Type", purchaseType, "Purchase Data", purchaseData);
    }

    /** A purchase that did not complete: result or reason, user and purchase reference. */
    public void logPurchaseResult(String purchaseType, String result, String userId, String reference) {
        log("Purchase Result", "Purchase Type", purchaseType, "Result", result, "User", userId, "Reference", reference);
    }

    public void logGoldSubscription(String magazineName, String purchaseType) {
        log("Gold Subscription", "Magazine", magazineName, "Purchase Type", purchaseType);
    }

    public void recordGoldPurchase(String localPrice, String usdPrice) {
        log("Gold Purchase", "Local Price", localPrice, "USD Price", usdPrice);
    }

    public void logMemberRemoved(String category, String name, String action) {
        // The category argument becomes the event name here, so each category shows as a separate
        // event.
        log(category, "Name", name, "Action", action);
    }

    public void logCountry(String countryCode) {
        log("Country", "Country", countryCode);
    }

    public void logInstallReferrer(String referrer, String deviceId) {
        log("Install Referrer", "Referrer", referrer, "Device", deviceId);
    }

    public void logInterestsChanged(String userId, String interests) {
        log("Interests Changed", "User", userId, "Interests", interests);
    }

    public void trackSearchKeyword(String keyword) {
        log("Search", "Keyword", keyword);
    }

    public void trackLanguage(String language) {
        log("Language", "Language", language);
    }

    public void trackCategory(String category) {
        log("Category", "Category", category);
    }

    public void logNewsCategory(String category, String language) {
        log("News Category", "Category", category, "Language", language);
    }

    public void trackArticle(String articleId, String magazineId, String issueId) {
        log("Article", "Article", articleId, "Magazine", magazineId, "Issue", issueId);
    }

    public void recordArticleRead(String articleTitle, String magazineName, String readType) {
        log("Article Read", "Article", articleTitle, "Magazine", magazineName, "Read Type", readType);
    }

    public void recordArticleSaved(String section, String articleTitle, String magazineName) {
        log("Article Saved", "Section", section, "Article", articleTitle, "Magazine", magazineName);
    }

    /**
     * languages must not be null, since toString is called on it before logging; the other
     * arguments may be null and become empty strings.
     */
    public void trackFilterChange(String deviceId, StringBuffer languages, String ageRating, String filter, String userId, String countryCode) {
        log("Filter", "Device", deviceId, "Languages", languages.toString(), "Age Rating", ageRating,
                "Filter", filter, "User", userId, "Country", countryCode);
    }
}
