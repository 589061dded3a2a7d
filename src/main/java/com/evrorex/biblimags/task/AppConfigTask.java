/*
 * Downloads the app configuration, stores its lists in the database and its flags in preferences,
 * and records when that happened. doInBackground always fetches and retries once on failure.
 * refreshConfig fetches synchronously on the caller's thread, and only when the last recorded
 * fetch is at least three hours old. loadConfig needs prefs to be set first, which setDependencies
 * or an earlier isConfigStale call provides. onPostExecute notifies the optional callback whether
 * or not the fetch succeeded.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AppConfigModel;
import com.evrorex.biblimags.utils.PreferenceHelper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class AppConfigTask extends AsyncTask<Void, Void, Void> {

    private MagazineDao database;
    private Context context;
    private PreferenceHelper prefs;
    private SimpleCallback callback;

    /**
     * Throws on network or parsing errors, and nothing is written until a model has been parsed.
     */
    private void loadConfig() throws Exception {
        if (database == null) {
            database = new MagazineDao(context);
            database.openWritableDatabase();
        }
        ApiServices apiServices = ApiServiceFactory.createDevMobileClService();
        Call<ResponseBody> call = apiServices.getAppConfigAndroid();
        Response<ResponseBody> responseBodyResponse = call.execute();
        String cnfg = responseBodyResponse.body().string();
        if (cnfg != null && !cnfg.isEmpty()) {
            AppConfigModel appConfigModel = new AppConfigParser().parse(cnfg);
            if (appConfigModel != null) {
                // Stored in seconds since the epoch, the unit isConfigStale compares against. It
                // is written before the database writes, so a failure in them still marks the
                // config as fresh.
                Long tsLong = System.currentTimeMillis() / 1000;
                prefs.putString("app_config_time", String.valueOf(tsLong));
                database.clearGoldMagazineCount();
                database.saveAppConfig(appConfigModel.getIssues(), appConfigModel.getMags(),
                        appConfigModel.getFree_trial(), appConfigModel.getBanners(),
                        appConfigModel.getDefault_banner(), appConfigModel.getHomeTexts(),
                        appConfigModel.getIssueTexts(), appConfigModel.getIsTrialAvailable());
                prefs.putString("isFreeTrialAvailable", appConfigModel.getIsTrialAvailable());
                prefs.putString("isFamilyOfferAvailable", appConfigModel.getIsOfferAvailable());
                prefs.putString("ver", appConfigModel.getVer());
                prefs.putString("ver_msg", appConfigModel.getVer_msg());
                prefs.putString("isGoldOfferAvailable", appConfigModel.getIsGoldOfferAvailable());
            }
        }
    }

    private boolean isConfigStale() {
        // As in loadConfig, the preferences set through setDependencies take precedence.
        if (prefs == null) {
            prefs = PreferenceHelper.getInstance(context);
        }
        String appConfigTime = prefs.getString("app_config_time", "");
        if (!appConfigTime.isEmpty()) {
            Long app_config_time = Long.parseLong(appConfigTime);
            app_config_time = app_config_time + 10800; // 10800 seconds = 3 hours
            Long now = System.currentTimeMillis() / 1000;
            // Example: a stored 1000 becomes 11800. At now 11000 comp is positive and the config
            // counts as fresh, while at now 11800 comp is 0 and it counts as stale.
            int comp = app_config_time.compareTo(now);
            if (comp > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            loadConfig();
        } catch (Exception e) {
            e.printStackTrace();
            // A single retry; a second failure is only logged, and the task still finishes and
            // notifies the callback.
            try {
                loadConfig();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Makes the network call on the caller's thread. Unlike doInBackground it does not retry, and
     * it lets exceptions propagate to the caller.
     */
    public void refreshConfig() throws Exception {
        if (isConfigStale()) {
            loadConfig();
        }
    }

    /**
     * Supplies the DAO and preferences used by loadConfig. A supplied DAO is used as is and is not
     * opened here.
     */
    public void setDependencies(MagazineDao db, PreferenceHelper pref) {
        this.database = db;
        this.prefs = pref;
    }
}
