/*
 * Logs the user out locally on a worker thread. doInBackground first snapshots the user details,
 * then resets the stored user row, purchase and library tables and login preferences. It then
 * signs out of the social provider the user logged in with and publishes each in-progress
 * download's URL and format. onPostExecute repeats the Facebook sign-out for Facebook users, marks
 * the app as logged out and records a logout event.
 */
package com.evrorex.biblimags.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.models.DownloadingList;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LogoutTask extends AsyncTask<Void, String, Void> {

    private Context context;
    private UserDetails userDetails;
    MagazineDao dbHelper;

    public LogoutTask(Context context) {
        this.context = context;
    }

    /**
     * Needs userDetails already read and dbHelper open. It overwrites the user row, so everything
     * about the previous user must be read before it runs.
     */
    private void clearUserData() {
        ContentValues cv = new ContentValues();
        cv.put("uuid", "");
        cv.put("user_id", "");
        cv.put("is_publisher", "");
        cv.put("lib_usr_id", "");
        cv.put("is_fb_usr", "");
        cv.put("usr_f_name", "");
        cv.put("usr_email", "");
        cv.put("usr_img", "");
        cv.put("bookmark_lst_ad_dt", "0");
        cv.put("fav_lst_ad_dt", "0");
        cv.put("pur_lst_ad_dt", "0");
        cv.put("sub_lst_ad_dt", "0");
        cv.put("mag_gold_lst_ad_dt", "0");
        cv.put("is_new_user", "0");

        // Picks the age rating to keep after logout from the referral preferences, with "8" as the
        // default.
        SharedPreferences sharedPreferences = context.getSharedPreferences("referral", 0);
        String refErl = sharedPreferences.getString("referrer_age_limit","8");
        // The referral limit is kept only when it is numerically below the user's rating;
        // otherwise it becomes "8". For example, a limit of "12" with rating "16" stays "12", and
        // "18" with rating "16" becomes "8". A non-numeric value throws, and the catch in
        // doInBackground then skips the remaining steps.
        if(refErl==null || Integer.valueOf(refErl)>=Integer.valueOf(userDetails.getAgeRating())){
            refErl = "8";
        }

        cv.put("age_rating", refErl);
        cv.put("age_block", sharedPreferences.getString("referrer_age_block","0"));

        PreferenceHelper.getInstance(context).putString("parental_age",refErl);
        // Parental control is flagged as selected only when the resulting rating is "8".
        PreferenceHelper.getInstance(context).putBoolean("selected_parental_control", refErl.equals("8"));

        dbHelper.saveUserDetails(cv);
        dbHelper.clearPurchases();
        dbHelper.clearSubscriptions();
        dbHelper.clearGoldTable();
        dbHelper.clearFavorites();
        dbHelper.clearBookPurchases();
        dbHelper.clearBookFavorites();
        dbHelper.resetDownloadTypes();
        dbHelper.clearLiveSource();
        dbHelper.clearPurchasedArticles();
        dbHelper.clearLibraryUsers2();
        PreferenceHelper.getInstance(context).putInt("login", 1);
        PreferenceHelper.getInstance(context).putString("uid", "0");
        PreferenceHelper.getInstance(context).putString("uuid", "0");
        PreferenceHelper.getInstance(context).putString("email", "");
        PreferenceHelper.getInstance(context).putString("isNewUser", "0");
        // The token is blanked with commit, which writes synchronously.
        SharedPreferences prefs = context.getSharedPreferences("usersync", 0);
        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putString("MGZ_TKN", "");
        editor2.commit();
        PreferenceHelper.getInstance(context).setLibraryUserId("");
        PreferenceHelper.getInstance(context).setLibraryUserName("");
        PreferenceHelper.getInstance(context).setLibraryUserEmail("");
        PreferenceHelper.getInstance(context).setLibraryCardNumber("");
        PreferenceHelper.getInstance(context).setLibraryPin("");
        PreferenceHelper.getInstance(context).setLibraryId("");
        PreferenceHelper.getInstance(context).setLibraryName("");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            dbHelper = new MagazineDao(context);

            if (!dbHelper.openDatabase().isOpen()) {
                dbHelper.openWritableDatabase();
            }

            // collect user data
            userDetails = dbHelper.getUserDetails();

            clearUserData();

            // A provider code of "1" signs out of Facebook, and "2" tears down a Twitter client.
            if (userDetails.getIsFBUser().equals("1")) {

                com.facebook.login.LoginManager.getInstance().logOut();

            } else if (userDetails.getIsFBUser().equals("2")) {
                // Builds a Twitter client from the app's consumer key and secret, clears its
                // access token and shuts it down.
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(LoginNewActivity.twitterConsumerKey);
                builder.setOAuthConsumerSecret(LoginNewActivity.twitterConsumerSecret);
                Configuration configuration = builder.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();
                // Removes WebView session cookies so a later web login does not reuse the old
                // session.
                CookieSyncManager.createInstance(context);
                CookieManager.getInstance().removeSessionCookie();
                twitter.setOAuthAccessToken(null);
                twitter.shutdown();
            }

            ArrayList<DownloadingList> downloadingList = dbHelper.getDownloadingList();
            if (downloadingList != null && downloadingList.size() > 0) {
                for (DownloadingList dl : downloadingList) {
                    // Publishes one progress update per in-progress download, carrying its URL and
                    // format type; updates are delivered on the main thread.
                    publishProgress(dl.getUrl(), dl.getFormatType());
                }
            }
            // The Facebook sign-out here runs for every user, not only Facebook users.
            com.facebook.login.LoginManager.getInstance().logOut();
            PreferenceHelper.getInstance(context).putString("community_user_image", "");
            PreferenceHelper.getInstance(context).putString("fbId", "");

        } catch (Exception e) {
            // Any exception skips the remaining steps, but onPostExecute still runs afterwards.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // For Facebook users, signs out again on the main thread and records the value 2 under
        // "fblogout".
        if (userDetails.getIsFBUser() != null && userDetails.getIsFBUser().equals("1")) {
            com.facebook.login.LoginManager.getInstance().logOut();
            PreferenceHelper.getInstance(context).putInt("fblogout",2);
        }

        // Sets the login flag back to 1 on the main thread as well.
        PreferenceHelper.getInstance(context).putInt("login", 1);
        // Track logout
        HashMap<String, Object> params = new HashMap<>();
        params.put("OS", "Android");
        // Records the logout with an OS parameter of "Android".
        AppUtils.trackLogout(context, params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
