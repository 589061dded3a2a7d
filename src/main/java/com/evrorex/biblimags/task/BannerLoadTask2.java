/*
 * Runs the banner request in the background and can write the result to the local database. There
 * is no onPostExecute, so the list reaches callers only through the task's get().
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.List;

import retrofit2.Call;

/**
 * Fetches the home banners for the user's store (partner banners for partner logins) ahead of the
 * home screen. With saveBanners set the fetched list replaces the stored banners; an empty or
 * failed reply keeps the old ones. load() runs it on the thread pool; execute() also works.
 */
public class BannerLoadTask2 extends AsyncTask<Void, Void, List<Banners>> {

    private Context context;
    private boolean saveBanners;
    private MagazineDao database;

    public BannerLoadTask2(Context context, boolean saveBanners) {
        this.context = context;
        this.saveBanners = saveBanners;
        // The DAO is opened here, on the caller's thread, before the task starts; the writable
        // open is the fallback when the plain open does not give an open database.
        database = new MagazineDao(context);
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }
    }

    public void load() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<Banners> doInBackground(Void... voids) {
        try {
            UserDetails userDetails = database.getUserDetails();
            ApiServices apiServices = ApiServiceFactory.createDevMobileClService();
            Call<List<Banners>> call;
            if (AppUtils.isPartnerLogin(context)) {
                call = apiServices.getVodafoneBanners("1");
            } else {
                SharedPreferences referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                // Non-partner requests carry the user's country and store, plus the stored
                // referral banner, or an empty string when none was saved.
                call = apiServices.getBanners(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", referralPrefs.getString("referrer_banner", ""));
            }
            List<Banners> banners = call.execute().body();
            if (saveBanners) {
                // Saved under the same "1" section that was requested, with the user's store id.
                database.saveBanners(banners, "1", userDetails.getStoreID());
            }
            return banners;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
