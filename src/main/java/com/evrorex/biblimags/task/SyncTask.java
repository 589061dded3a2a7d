/*
 * Pulls the user's bookmarks, purchased issues and subscriptions into the local database according
 * to a numeric action code. Before that, configure resets the locally stored sync markers and
 * replaces them with the server's values. One of the configure methods must be called first,
 * because each request method does nothing while context is null. Each request passes the action
 * code, user id and auth key as the task arguments. Bookmarks are downloaded only when the
 * server's ad value differs from the one stored before the reset, and every action, including the
 * no-op codes, ends with onSyncComplete on the main thread.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Bookmarks;
import com.evrorex.biblimags.models.CheckSync;
import com.evrorex.biblimags.utils.CrashReporter;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.utils.SessionUtils;

import java.util.ArrayList;

/**
 * AsyncTask that refreshes sync markers and, for the bookmark action codes, reloads the user's
 * bookmarks into the local database; the default sync and the purchase codes also reload the
 * user's bought issues and subscriptions. Each instance can be executed only once, so each request
 * method may be called once per task.
 */
public class SyncTask extends AsyncTask<String, Void, Void> {

    private Context context;

    private UserDataApi bookmarkLoader;
    private MagazineDao appDatabase;

    private String userId;
    private String authKey;
    /**
     * Device id from Settings.Secure.ANDROID_ID, sent with every download.
     */
    private String androidId;
    private String magazineId;
    /**
     * Ad value as stored before prepareDeviceInfo reset it; stays null after configureWithoutSync.
     */
    private String lastAdValue;

    /**
     * Server sync markers; null after configureWithoutSync, which turns off the ad-value skip in
     * syncBookmarks.
     */
    private CheckSync syncData;

    private SyncListener listener;

    public interface SyncListener {
        void onSyncComplete();
    }

    /**
     * Every instance initialises SessionUtils on construction.
     */
    public SyncTask() {
        SessionUtils.initialize();
    }

    private void prepareDeviceInfo(Context context) {
        androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        PreferenceHelper.getInstance(context).clearSyncFlags();

        // Order matters: the old ad value is captured before resetAdValue, so syncBookmarks can
        // compare it against the server's new value.
        lastAdValue = PreferenceHelper.getInstance(context).getLastAdValue();

        PreferenceHelper.getInstance(context).resetAdValue();
        PreferenceHelper.getInstance(context).markSynced();

        // All flag groups are cleared before applySyncData, so afterwards only the markers the
        // server sends with a real value are written back.
        PreferenceHelper.getInstance(context).clearLiveFlags();
        PreferenceHelper.getInstance(context).clearArticleFlags();
        PreferenceHelper.getInstance(context).clearIssueFlags();
        PreferenceHelper.getInstance(context).clearSubsFlags();
        PreferenceHelper.getInstance(context).clearGoldFlags();

        applySyncData(syncData);
    }

    private void syncBookmarks(String source) {

        try {
            ArrayList<Bookmarks> bookmarks = new ArrayList<>();

            // Skip the download when the server's ad value matches the stored one
            if (syncData != null && (syncData == null || syncData.getAd() != null) &&
                    (syncData.getAd() == null || !syncData.getAd().equalsIgnoreCase("0"))) {

                // The guard above reduces to: syncData and its ad value are present and the ad is
                // not "0". Example: stored "17" and server "17" return without downloading, while
                // server "0" or any different value downloads.
                if (lastAdValue.equalsIgnoreCase(syncData.getAd())) {
                    return;
                }
            }

            // params[2], the auth key filled in by the request methods, arrives here as source.
            bookmarks = bookmarkLoader.getUserBookmarks(source, magazineId, androidId);

            // An empty or null download keeps the existing bookmarks; otherwise bookmark subs and
            // bookmarks are cleared, in that order, and then replaced.
            if (bookmarks != null && bookmarks.size() > 0) {
                appDatabase.clearBookmarkSubs();
                appDatabase.clearBookmarks();
                appDatabase.saveBookmarks(bookmarks);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.recordException2(ex);
        }
    }

    /**
     * The user's bought issues and subscriptions, named like the bookmarks (uuid and token). A
     * failure is reported and leaves the stored rows in place.
     */
    private void syncPurchases(String source) {
        try {
            appDatabase.savePurchasedMagazines(bookmarkLoader.getPurchasedMagazines(source, "0", magazineId, androidId, androidId));
        } catch (Exception ex) {
            CrashReporter.recordException2(ex);
        }
    }

    /**
     * Works like syncPurchases for subscriptions: a failure is reported to CrashReporter and the
     * stored rows stay in place.
     */
    private void syncSubscriptions(String source) {
        try {
            appDatabase.saveSubscribedMagazines(bookmarkLoader.getSubscribedMagazines(source, "0", magazineId, androidId, androidId));
        } catch (Exception ex) {
            CrashReporter.recordException2(ex);
        }
    }

    /**
     * Each marker is saved only when it is non-null, non-empty and not "0". For example,
     * my_favourite "0" leaves that stored marker untouched here, while "5" stores "5". A null
     * checkSync saves nothing.
     */
    private void applySyncData(CheckSync checkSync) {
        if (checkSync != null && checkSync.getMy_favourite() != null
                && !checkSync.getMy_favourite().equalsIgnoreCase("") && !checkSync.getMy_favourite().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveMyFavourite(checkSync.getMy_favourite());

        if (checkSync != null && checkSync.getAd() != null && !checkSync.getAd().equalsIgnoreCase("") && !checkSync.getAd().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveAd(checkSync.getAd());

        if (checkSync != null && checkSync.getMy_clips() != null
                && !checkSync.getMy_clips().equalsIgnoreCase("") && !checkSync.getMy_clips().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveMyClips(checkSync.getMy_clips());

        if (checkSync != null && checkSync.getTbl_article() != null
                && !checkSync.getTbl_article().equalsIgnoreCase("") && !checkSync.getTbl_article().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveTblArticle(checkSync.getTbl_article());

        if (checkSync != null && checkSync.getUser_issue() != null
                && !checkSync.getUser_issue().equalsIgnoreCase("") && !checkSync.getUser_issue().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveUserIssue(checkSync.getUser_issue());

        if (checkSync != null && checkSync.getMag_subs() != null
                && !checkSync.getMag_subs().equalsIgnoreCase("") && !checkSync.getMag_subs().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveMagSubs(checkSync.getMag_subs());

        if (checkSync != null && checkSync.getMag_gold() != null
                && !checkSync.getMag_gold().equalsIgnoreCase("") && !checkSync.getMag_gold().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveMagGold(checkSync.getMag_gold());

        if (checkSync != null && checkSync.getMy_interest() != null
                && !checkSync.getMy_interest().equalsIgnoreCase("") && !checkSync.getMy_interest().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveMyInterest(checkSync.getMy_interest());

        if (checkSync != null && checkSync.getTbl_live_follow() != null
                && !checkSync.getTbl_live_follow().equalsIgnoreCase("") && !checkSync.getTbl_live_follow().equalsIgnoreCase("0"))
            PreferenceHelper.getInstance(context).saveTblLiveFollow(checkSync.getTbl_live_follow());
    }

    @Override
    protected Void doInBackground(String... params) {
        // The loader and DAO are created here only when configure received null. A DAO passed in
        // is used as it is, without opening it here.
        if (bookmarkLoader == null) {
            bookmarkLoader = new UserDataApi(context);
        }

        if (appDatabase == null) {
            appDatabase = new MagazineDao(context);
            // openDatabase is tried first, and openWritableDatabase only when that connection is
            // not open.
            if (!appDatabase.openDatabase().isOpen()) {
                appDatabase.openWritableDatabase();
            }
        }

        // params[0] is the action code. "1" and "4" fetch bookmarks, "3" fetches bookmarks,
        // purchases and subscriptions in that order, "5" only purchases, "6" only subscriptions,
        // and "2" and "7" do no work.
        if (params[0].equals("1")) {
            syncBookmarks(params[2]);
        } else if (params[0].equals("2")) {
            // not used
        } else if (params[0].equals("3")) {
            syncBookmarks(params[2]);
            syncPurchases(params[2]);
            syncSubscriptions(params[2]);
        } else if (params[0].equals("4")) {
            syncBookmarks(params[2]);
        } else if (params[0].equalsIgnoreCase("5")) {
            syncPurchases(params[2]);
        } else if (params[0].equalsIgnoreCase("6")) {
            syncSubscriptions(params[2]);
        } else if (params[0].equalsIgnoreCase("7")) {
            // refresh case
        }

        return null;
    }

    public void requestRefresh() {
        if (context != null) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "7", userId, authKey);
        }
    }

    public void requestSyncDefault() {
        if (context != null) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", userId, authKey);
        }
    }

    public void requestSyncFlagged(boolean value) {
        if (context != null)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "5", userId, authKey);
    }

    public void requestSyncAlternate(boolean value) {
        if (context != null)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "6", userId, authKey);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Called for every action code, even after a failed download, since failures are handled
        // inside the sync methods.
        if (listener != null) {
            listener.onSyncComplete();
        }
    }

    public void configure(Context context,UserDataApi bookmarkLoader,
                          MagazineDao appDatabase, String userId, String authKey,
                          String magazineId, CheckSync syncData) {
        this.context = context;
        this.bookmarkLoader = bookmarkLoader;
        this.appDatabase = appDatabase;
        this.userId = userId;
        this.authKey = authKey;
        // The context itself must implement SyncListener, or this cast throws before
        // prepareDeviceInfo runs.
        this.listener = (SyncListener) context;
        this.magazineId = magazineId;
        this.syncData = syncData;

        // Runs on the calling thread and rewrites the stored preferences at once, before any
        // request method starts the task.
        prepareDeviceInfo(context);
    }

    /**
     * Unlike configure, the listener is passed in explicitly and no preferences are touched. With
     * syncData null, every bookmark request downloads.
     */
    public void configureWithoutSync(Context context, SyncListener listener, UserDataApi bookmarkLoader,
                                     MagazineDao appDatabase, String userId, String authKey,
                                     String magazineId) {
        this.context = context;
        this.bookmarkLoader = bookmarkLoader;
        this.appDatabase = appDatabase;
        this.userId = userId;
        this.authKey = authKey;
        this.listener = listener;
        this.magazineId = magazineId;
        this.syncData = null;
        this.androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public void requestBookmarkSync(String magazineId) {
        if (context != null) {
            // Set before execution so the background step uses this magazine id.
            this.magazineId = magazineId;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", userId, authKey);
        }
    }

    public void requestBookmarkSkip(String magazineId) {
        if (context != null) {
            this.magazineId = magazineId;
            // Code "2" does nothing in the background, so this call only delivers onSyncComplete.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", userId, authKey);
        }
    }
}
