/*
 * Wraps one private SharedPreferences file in typed getters and setters. Every read supplies a
 * fixed default and every write goes through apply. Generic key methods accept any key, while
 * named methods pin the keys for text zoom, launch count, the bookmarks page flag, history,
 * language, library account fields and the sync markers. The single instance is rebuilt when a
 * different application context arrives. The token getter alone reads a second file, through the
 * context given to that call.
 */
package com.evrorex.biblimags.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file shared by every screen, reached through
 * getInstance. The login token lives apart, in the "usersync" file under MGZ_TKN, where the login,
 * sync and logout code write it.
 */
public class PreferenceHelper {

    /**
     * Name of the main preferences file; renaming it would leave every stored setting behind in
     * the old file.
     */
    private static final String PREFS_NAME = "evrorex_prefs";
    private static final String USER_SYNC_PREFS = "usersync";
    private static final String TOKEN_KEY = "MGZ_TKN";

    private static final String KEY_TEXT_ZOOM = "text_zoom";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_BOOKMARKS_VIEW_ALL = "bookmarks_viewall";
    private static final String KEY_SEARCHED_HISTORY = "recently_viewed_history";
    private static final String KEY_SELECTED_LANGUAGE = "selected_language";
    private static final String KEY_PENDING_PURCHASE = "pending_purchase";

    private static final String KEY_LIBRARY_USER_ID = "library_user_id";
    private static final String KEY_LIBRARY_USER_NAME = "library_user_name";
    private static final String KEY_LIBRARY_USER_EMAIL = "library_user_email";
    private static final String KEY_LIBRARY_CARD_NUMBER = "library_card_number";
    private static final String KEY_LIBRARY_PIN = "library_pin";
    private static final String KEY_LIBRARY_ID = "library_id";
    private static final String KEY_LIBRARY_NAME = "library_name";

    // Markers of the last server sync (CheckSync fields), compared on the next sync.
    private static final String KEY_SYNC_MY_FAVOURITE = "sync_my_favourite";
    private static final String KEY_SYNC_AD = "sync_ad";
    private static final String KEY_SYNC_MY_CLIPS = "sync_my_clips";
    private static final String KEY_SYNC_TBL_ARTICLE = "sync_tbl_article";
    private static final String KEY_SYNC_USER_ISSUE = "sync_user_issue";
    private static final String KEY_SYNC_MAG_SUBS = "sync_mag_subs";
    private static final String KEY_SYNC_MAG_GOLD = "sync_mag_gold";
    private static final String KEY_SYNC_MY_INTEREST = "sync_my_interest";
    private static final String KEY_SYNC_TBL_LIVE_FOLLOW = "sync_tbl_live_follow";

    /**
     * Shared helper, only read and replaced inside the synchronized getInstance.
     */
    private static PreferenceHelper instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Maps the given context to its application context before comparing, so calls from different
     * activities of one app reuse one instance. A new helper is built only when none exists or the
     * stored context is another object. When getApplicationContext returns null, the given context
     * is used as it is.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceHelper(appContext);
        }
        return instance;
    }

    /**
     * A missing key reads as the empty string, so this cannot tell an unset key from one stored as
     * ""; contains can.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after this call already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as 0; the two-argument form lets a caller choose another default.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * True even when the stored value is an empty string, which a getString comparison with ""
     * would miss.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Drops the key entirely, so later reads fall back to each getter's default.
     */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * The login token (Authorization header value), kept in the "usersync" file; "" when logged out.
     */
    public String getAuthToken(Context context) {
        // Opens the separate token file through the context passed here, not the helper's stored
        // context, and yields "" when no token is stored; no method of this class writes that key.
        return context.getSharedPreferences(USER_SYNC_PREFS, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
    }

    /**
     * The order record saved before a purchase is verified; "" once cleared.
     */
    public String getPendingPurchase(Context context) {
        return prefs.getString(KEY_PENDING_PURCHASE, "");
    }

    public void setPendingPurchase(String record) {
        putString(KEY_PENDING_PURCHASE, record);
    }

    public int getTextZoom() {
        // Defaults to 100 when never set, which is the WebView default text zoom percentage, so a
        // fresh install shows articles at normal size.
        return prefs.getInt(KEY_TEXT_ZOOM, 100);
    }

    public void setTextZoom(int textZoom) {
        putInt(KEY_TEXT_ZOOM, textZoom);
    }

    public int getLaunchCount() {
        // The helper stores the number as given and does no incrementing itself.
        return prefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int count) {
        putInt(KEY_LAUNCH_COUNT, count);
    }

    /**
     * Asks My Collections to open on its bookmarks page once (read by isBookmarksViewAll).
     */
    public void setCollectionRefresh(boolean refresh) {
        // Writes the very key isBookmarksViewAll reads, so passing true here makes that getter
        // return true until false is written.
        putBoolean(KEY_BOOKMARKS_VIEW_ALL, refresh);
    }

    public boolean isBookmarksViewAll() {
        return prefs.getBoolean(KEY_BOOKMARKS_VIEW_ALL, false);
    }

    /**
     * The recently viewed magazines as the JSON list AppUtils.addSearchedHistory builds.
     */
    public String getSearchedHistory() {
        // Empty string when nothing has been saved, so a parser must treat "" as an empty history.
        return prefs.getString(KEY_SEARCHED_HISTORY, "");
    }

    public void saveSearchedHistory(String history) {
        putString(KEY_SEARCHED_HISTORY, history);
    }

    /**
     * The search language as "code,name", or "" for all languages.
     */
    public String getSelectedLanguage() {
        return prefs.getString(KEY_SELECTED_LANGUAGE, "");
    }

    public void setSelectedLanguage(String language) {
        putString(KEY_SELECTED_LANGUAGE, language);
    }

    public String getLibraryId() {
        return prefs.getString(KEY_LIBRARY_ID, "");
    }

    public void setLibraryId(String libraryId) {
        putString(KEY_LIBRARY_ID, libraryId);
    }

    /**
     * No getter exists here for the library name or the account fields below; they can be read
     * back only by passing the same key strings to getString.
     */
    public void setLibraryName(String libraryName) {
        putString(KEY_LIBRARY_NAME, libraryName);
    }

    public void setLibraryUserId(String userId) {
        putString(KEY_LIBRARY_USER_ID, userId);
    }

    public void setLibraryUserName(String userName) {
        putString(KEY_LIBRARY_USER_NAME, userName);
    }

    public void setLibraryUserEmail(String email) {
        putString(KEY_LIBRARY_USER_EMAIL, email);
    }

    public void setLibraryCardNumber(String cardNumber) {
        putString(KEY_LIBRARY_CARD_NUMBER, cardNumber);
    }

    public void setLibraryPin(String pin) {
        putString(KEY_LIBRARY_PIN, pin);
    }

    /**
     * Stores "" rather than removing the key, so contains still reports the favourites marker
     * afterwards.
     */
    public void clearSyncFlags() {
        putString(KEY_SYNC_MY_FAVOURITE, "");
    }

    public String getLastAdValue() {
        return prefs.getString(KEY_SYNC_AD, "");
    }

    public void resetAdValue() {
        putString(KEY_SYNC_AD, "");
    }

    public void markSynced() {
        putString(KEY_SYNC_MY_CLIPS, "");
    }

    public void clearLiveFlags() {
        putString(KEY_SYNC_TBL_LIVE_FOLLOW, "");
    }

    public void clearArticleFlags() {
        putString(KEY_SYNC_TBL_ARTICLE, "");
    }

    public void clearIssueFlags() {
        putString(KEY_SYNC_USER_ISSUE, "");
    }

    public void clearSubsFlags() {
        putString(KEY_SYNC_MAG_SUBS, "");
    }

    public void clearGoldFlags() {
        putString(KEY_SYNC_MAG_GOLD, "");
    }

    /**
     * Each save method below stores one marker string unchanged, replacing the last one kept under
     * that key.
     */
    public void saveMyFavourite(String value) {
        putString(KEY_SYNC_MY_FAVOURITE, value);
    }

    public void saveAd(String value) {
        putString(KEY_SYNC_AD, value);
    }

    public void saveMyClips(String value) {
        putString(KEY_SYNC_MY_CLIPS, value);
    }

    public void saveTblArticle(String value) {
        putString(KEY_SYNC_TBL_ARTICLE, value);
    }

    public void saveUserIssue(String value) {
        putString(KEY_SYNC_USER_ISSUE, value);
    }

    public void saveMagSubs(String value) {
        putString(KEY_SYNC_MAG_SUBS, value);
    }

    public void saveMagGold(String value) {
        putString(KEY_SYNC_MAG_GOLD, value);
    }

    public void saveMyInterest(String value) {
        putString(KEY_SYNC_MY_INTEREST, value);
    }

    public void saveTblLiveFollow(String value) {
        putString(KEY_SYNC_TBL_LIVE_FOLLOW, value);
    }
}
