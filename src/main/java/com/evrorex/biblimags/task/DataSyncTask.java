/*
 * Runs a one-shot background sync that refreshes app config, categories and languages, then checks
 * a partner session and a partner deep-link login. init must be called before execute, because it
 * supplies the context, preferences, database and SyncCallback listener that every step relies on.
 * userDetails is read once at the start of doInBackground and is shared by the session checks and
 * logout. Values published during logout reach the listener on the main thread, and onSyncComplete
 * fires after all steps end.
 */
package com.evrorex.biblimags.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.R;
import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AccentureModel;
import com.evrorex.biblimags.models.Category;
import com.evrorex.biblimags.models.DownloadingList;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class DataSyncTask extends AsyncTask <Void, String, Void> {

    private Context context;
    private MagazineDao db;
    private PreferenceHelper prefs;
    private SharedPreferences sharedPrefs;
    private UserDetails userDetails;
    private Resources resources;

    /**
     * Implemented by the context passed to init; onProgress receives a download URL followed by
     * its format type.
     */
    public interface SyncCallback {
        void onSyncComplete();
        void onProgress(String[] values);
    }

    private SyncCallback listener;

    /**
     * Revalidates a stored partner token once its saved expiry, in Unix seconds, has passed, then
     * stores the token and expiry the server returns. Runs only for referrers that contain
     * "splogin" but not "vodafone".
     */
    private void checkAccentureSession() throws Exception {
        String referrer = sharedPrefs.getString("referrer", "");
        if (referrer.contains("splogin") && !referrer.contains("vodafone")) {
            long accentureExpiryTimeStamp = sharedPrefs.getLong("accentureExpiryTime", 0);
            // An expiry of 0, the default when none is stored, is always in the past, so the first
            // run with such a referrer always calls the server.
            if ((System.currentTimeMillis() / 1000) > accentureExpiryTimeStamp) {
                String devicetype;
                if (resources.getString(R.string.screen_type).equals("1"))
                    devicetype = "mobile";
                else
                    devicetype = "tablet";
                String deviceModel = (Build.MANUFACTURER + " " + Build.MODEL);
                String paccentureToken = sharedPrefs.getString("accentureToken", "");

                String lstrUserId = userDetails.getUserID();
                Call <AccentureModel> call = ApiServiceFactory.createServicesService().accentureUserValidityCheck(paccentureToken, lstrUserId, "android", devicetype, deviceModel, referrer);
                AccentureModel accentureModel = call.execute().body();
                if(accentureModel != null) {
                    String title = accentureModel.getFailuretitle();
                    String message = accentureModel.getFailuremessage();
                    // An empty or "0" refresh token logs the user out, and each queued download is
                    // then published as progress for the listener.
                    if (accentureModel.getRefresh_token().isEmpty() || accentureModel.getRefresh_token().equals("0")) {
                        logout();
                        ArrayList<DownloadingList> downloadingList = db.getDownloadingList();
                        if(downloadingList != null && downloadingList.size() > 0)
                            for(DownloadingList downloadingList1 : downloadingList) {
                                publishProgress(downloadingList1.getUrl(), downloadingList1.getFormatType());
                            }
                    }
                    if (message != null && !message.isEmpty() && title != null && !title.isEmpty()) {
                        prefs.putString("splogin_message", message);
                        prefs.putString("splogin_title", title);
                    }

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Long.parseLong throws on a null or non-numeric expiry, which leaves the
                    // method before commit, so neither the token nor the expiry is saved.
                    editor.putLong("accentureExpiryTime", Long.parseLong(accentureModel.getExpires()));
                    editor.putString("accentureToken", accentureModel.getRefresh_token());
                    editor.commit();
                    // Referrers that contain both "splogin" and "tcs" also copy the expiry into
                    // smartzone_valdity.
                    if(referrer.contains("splogin") && referrer.contains("tcs")) {
                        prefs.putLong("smartzone_valdity", Long.parseLong(accentureModel.getExpires()));
                    }
                }
            }
        }
    }

    /**
     * For partner logins that arrived by deep link while no user is signed in (user ID null, empty
     * or "0"), asks for the deep-link user's gold magazines. If any come back, the IDs go into
     * preferences and user details and the gold table is replaced; otherwise the stored deep-link
     * IDs are dropped once they are stale.
     */
    private void checkVodafoneUser() throws Exception {
        if (AppUtils.isPartnerLogin(context)) {
            String deep_link_uid = prefs.getString("vodafone_uid", "");
            if (deep_link_uid != null && !deep_link_uid.isEmpty() && (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                String lstrUuID = prefs.getString("vodafone_uuid", "");
                UserDataApi userDataApi = new UserDataApi(context);
                ArrayList<GetMagGold> getMagGolds = userDataApi.getGoldMagazines(lstrUuID, "0", PreferenceHelper.getInstance(context).getAuthToken(context), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                if (getMagGolds != null && getMagGolds.size() > 0) {
                    PreferenceHelper.getInstance(context).putString("uid", deep_link_uid);
                    PreferenceHelper.getInstance(context).putString("uuid", lstrUuID);
                    PreferenceHelper.getInstance(context).putString("email", "");
                    PreferenceHelper.getInstance(context).putString("isNewUser", "1");

                    ContentValues values = new ContentValues();
                    values.put("user_id", deep_link_uid);
                    values.put("uuid", lstrUuID);
                    db.saveUserDetails(values);

                    // Cleared first so that only the freshly fetched gold entries remain.
                    db.clearGoldTable();
                    db.saveMagGold(lstrUuID, getMagGolds);
                } else {
                    // check timestamp
                    String deeplink_time = prefs.getString("vodafone_time", "");
                    if (deeplink_time != null && !deeplink_time.isEmpty()) {
                        long deeplinktime = Long.parseLong(deeplink_time);
                        // 5 * 60 * 60 = 18000 s, so the deep link stays usable for five hours.
                        // Example: a link saved at 1000 and checked at 19001 gives 18001, and the
                        // IDs are wiped.
                        if ((System.currentTimeMillis() / 1000) - deeplinktime > (5 * 60 * 60)) {
                            prefs.putString("vodafone_uid", "");
                            prefs.putString("vodafone_uuid", "");
                            prefs.putString("vodafone_time", "");
                        }
                    } else {
                        // With no timestamp there is nothing to age, so the IDs are dropped at
                        // once.
                        prefs.putString("vodafone_uid", "");
                        prefs.putString("vodafone_uuid", "");
                    }
                }
            }
        }
    }

    /**
     * Calls AppConfigTask's refresh directly on this thread, handing it the same database and
     * preferences.
     */
    private void syncLibrary() throws Exception {
        AppConfigTask appConfigTask = new AppConfigTask();
        appConfigTask.setDependencies(db, prefs);
        appConfigTask.refreshConfig();
    }

    private void syncCategories() throws Exception {
        ApiServices services = ApiServiceFactory.createMagServicesPrimaryService();
        HashMap<String, String> send_params = new HashMap<>();
        // Categories are requested in the device language, falling back to "en" when the locale
        // reports none.
        String lang = Locale.getDefault().getLanguage();
        if (lang == null || lang.equalsIgnoreCase(""))
            lang = "en";
        send_params.put("lang", lang);
        Call<List<Category>> call = services.getCategories(send_params);
        List<Category> categories = call.execute().body();
        // The save and the category_time stamp happen only for a non-empty reply, so a failed or
        // empty fetch leaves the stored categories as they were.
        if (categories != null && categories.size() > 0) {
            db.saveCategories("1", categories);
            prefs.putString("category_time", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Refreshes the language list at most once every 24 hours, judged by the language_time stamp.
     */
    private void syncLanguages() throws Exception {
        String language_time = prefs.getString("language_time", "");
        boolean refresh_language = true;

        if (!language_time.isEmpty()) {
            Long stored_time = Long.parseLong(language_time);
            Long current_time = (System.currentTimeMillis() / 1000);
            // Example: a stored time of 1000 gives 87400, so at 87399 the comparison is positive
            // and the refresh is skipped; from 87400 on it runs.
            Long diff = stored_time + (24 * 60 * 60);

            if ((diff.compareTo(current_time)) > 0)
                refresh_language = false;
            else
                refresh_language = true;
        }
        if (refresh_language) {
            Call<?> call = ApiServiceFactory.createMagServicesProdService().getLanguage();
            // The raw list is sorted by natural order, so its elements must be Comparable or
            // Collections.sort throws ClassCastException.
            List languageList = (List) call.execute().body();
            if (languageList != null && languageList.size() > 0) {
                Collections.sort(languageList);
                db.saveLanguages(languageList);

                // A user with no language filter yet gets the all-languages filter; otherwise the
                // stored filter is converted to clause form if needed.
                if (prefs.getString("store_language").equals(""))
                {
                    prefs.putString("store_language_first_time", "mag_lang='All'");
                    prefs.putString("store_language", "mag_lang='All'");
                }
                else {
                    updateStoreLanguage();
                }
                // Stamped only after a non-empty list was saved, so an empty reply is retried on
                // the next sync.
                prefs.putString("language_time", String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
    }

    /**
     * Rewrites a stored comma-separated language list into mag_lang clauses and leaves values that
     * already contain "mag_lang" alone. Example: "en,'fr'" splits into "en" and "'fr'", and the
     * quoted part loses its first and last characters, giving "mag_lang='en',mag_lang='fr'" once
     * the trailing comma is cut.
     */
    private void updateStoreLanguage() {
        String temp_lang = prefs.getString("store_language","mag_lang='All'");
        temp_lang = temp_lang + "";
        if(!temp_lang.contains("mag_lang"))
        {
            prefs.putString("store_language_first_time", "mag_lang='All'");
            if(!temp_lang.equals("mag_lang='All'"))
            {
                String []templangarr = temp_lang.split(",");
                String finallang = "";
                if(templangarr != null && templangarr.length > 0)
                {
                    for(int helper = 0;helper<templangarr.length;helper++)
                    {
                        if(templangarr[helper] != null && templangarr[helper].length() > 0)
                        {
                            if(templangarr[helper].toString().contains("'")) {
                                finallang = finallang + "mag_lang='"+templangarr[helper].substring(1,(templangarr[helper].length()-1))+"',";
                            } else {
                                finallang = finallang + "mag_lang='"+templangarr[helper]+"',";
                            }
                        }
                    }
                    finallang = finallang.substring(0, finallang.length()-1);
                    prefs.putString("store_language", finallang);
                }
            }
        }
    }

    /**
     * Signs the user out of the provider recorded in is_fb_usr ("1" Facebook, "2" Twitter), blanks
     * the user details row, clears the purchase, subscription, gold, favourite and related tables,
     * and sets uid and uuid to "0" and login to 1.
     */
    private void logout() {
        if(userDetails.getIsFBUser().equals("1")) {
            LoginManager.getInstance().logOut();
        } else if(userDetails.getIsFBUser().equals("2")) {
            twitter4j.conf.Configuration tconfig = new ConfigurationBuilder().setOAuthConsumerKey(LoginNewActivity.twitterConsumerKey).setOAuthConsumerSecret(LoginNewActivity.twitterConsumerSecret).build();
            Twitter tTwitter = new TwitterFactory(tconfig).getInstance();

            // Creates the CookieSyncManager instance before CookieManager is used, then removes
            // the session cookies so the web sign-in ends.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.removeSessionCookie();
            tTwitter.setOAuthAccessToken(null);
            tTwitter.shutdown();
        }

        ContentValues values = new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_img", "");
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        values.put("is_new_user", "0");

        String deep_link_age_rating = sharedPrefs.getString("referrer_age_limit", "");

        // The referrer's age limit takes priority; without one, the user's current age rating is
        // carried over.
        if(deep_link_age_rating == null || deep_link_age_rating.isEmpty()) {
            if(!userDetails.getAgeRating().equals("8"))
            {
                deep_link_age_rating = userDetails.getAgeRating();
            } else {
                deep_link_age_rating = "8";
            }
        }

        values.put("age_rating", deep_link_age_rating);
        values.put("age_block", sharedPrefs.getString("referrer_age_block", "0"));
        prefs.putString("parental_age", deep_link_age_rating);
        // Parental control counts as selected only when the rating is "8".
        prefs.putBoolean("selected_parental_control", (deep_link_age_rating.equals("8")));
        db.saveUserDetails(values);
        db.clearPurchases();
        db.clearSubscriptions();
        db.clearGoldTable();
        db.clearFavorites();
        db.clearBookPurchases();
        db.clearBookFavorites();
        db.resetDownloadTypes();
        db.clearLiveSource();
        db.clearPurchasedArticles();
        db.clearLibraryUsers2();

        // These replace the parental values written above, leaving parental control off and age
        // "8" in preferences, while the database row keeps deep_link_age_rating.
        prefs.putBoolean("selected_parental_control", false);
        prefs.putString("parental_age", "8");
        prefs.putInt("login", 1);
        prefs.putString("uid", "0");
        prefs.putString("uuid", "0");
        prefs.putString("email", "");
        prefs.putString("isNewUser", "0");
    }

    /**
     * Opens its own database when init got null. userDetails is loaded first because the session
     * checks and logout read it. Each step has its own try block, so a network or parse failure is
     * printed and the next step still runs.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if(db == null) {
            db = new MagazineDao(context);
            db.openWritableDatabase();
        }

        userDetails = db.getUserDetails();
        try {
            syncLibrary();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            syncCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            syncLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkAccentureSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkVodafoneUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(listener != null) {
            listener.onSyncComplete();
        }
    }

    /**
     * Runs on the main thread for each publishProgress made after a logout and passes the URL and
     * format type on.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(listener != null) {
            listener.onProgress(values);
        }
    }

    /**
     * Must run before execute. The context must implement SyncCallback or the cast throws
     * ClassCastException; sharedPrefs reads the "referral" file that holds the referrer data.
     */
    public void init(Context context, MagazineDao db) {
        this.context = context;
        listener = (SyncCallback) context;
        sharedPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        prefs = PreferenceHelper.getInstance(context);
        resources = context.getResources();
        this.db = db;
    }
}
