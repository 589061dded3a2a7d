/*
 * Loads banners in two phases and passes them to the subclass through onBannersLoaded.
 * doInBackground fetches banners from the API when the device is online and stores them through
 * the DAO. onPostExecute then picks a banner section from the user's gold status and reads the
 * banners back from the database. The fetched list only decides whether the second phase runs, so
 * subclasses always get the database query result. userDetails is read in the background phase and
 * reused on the main thread, which means the two phases share it and bannerSection.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BannerLoadTask extends BaseAsyncTask<Void, List<Banners>, List<Banners>>{

    private Context context;
    private MagazineDao dbHelper;
    private int bannerSection;
    private UserDetails userDetails;


    public abstract void onBannersLoaded(List<Banners> banners);

    /**
     * openWritableDatabase is called only when openDatabase returns a database that is not open,
     * so both task phases can use the DAO.
     */
    public BannerLoadTask(Context context) {
        this.context = context;
        dbHelper = new MagazineDao(context);
        if (!dbHelper.openDatabase().isOpen()) {
            dbHelper.openWritableDatabase();
        }
    }

    /**
     * Queries stored banners for the current time in epoch seconds, the user's store and
     * bannerSection. bannerSection must already be set, which onPostExecute does just before it
     * calls this method. A null context gives an empty list instead of a query.
     */
    private ArrayList<Banners> buildBanners() {
            if(context!=null){
                if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                    return dbHelper.getBanners("8", "" + (System.currentTimeMillis() / 1000), userDetails.getStoreID(), bannerSection, "2");
                } else {
                    return dbHelper.getBanners("8", "" + (System.currentTimeMillis() / 1000), userDetails.getStoreID(), bannerSection, "2");
                }
            }
            else {
                return new ArrayList<>();
            }
    }

    @Override
    protected List<Banners> doInBackground(Void... voids) {

        // userDetails is assigned here on the worker thread and read later in onPostExecute, so
        // this line must run before the section is chosen.
        userDetails =  dbHelper.getUserDetails();
        List<Banners> bannersList = new ArrayList<>();
        try {
            // When offline, the fetch is skipped but the method still returns the empty, non-null
            // list. onPostExecute then still shows the banners already cached in the database.
            if (AppUtils.isNetworkConnected(context)) {
                ApiServices apiServices = ApiServiceFactory.createDevMobileClService();
                SharedPreferences referrerPref = context.getSharedPreferences("referral", 0);
                Call<List<Banners>> call = apiServices.getBannersNewsPaper(userDetails.getCountry_Code(), userDetails.getStoreID(),"1", "android", referrerPref.getString("referrer_banner", ""),"7");
                bannersList = call.execute().body();
                // The fetched list is saved before returning, so the database read in
                // onPostExecute already contains it.
                dbHelper.saveBanners2(bannersList, "1", userDetails.getStoreID());

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, and onPostExecute then calls no callback at all.
            return null;
        }

        return bannersList;
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);

        if (null != banners) {

            // Chooses the section from gold status: active gold of type "1" gives 3, type "2"
            // gives 2, and anything else, or an empty or null uuid, gives 5. For example, a user
            // with only type "2" gold gets section 2.
            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                if (dbHelper.hasActiveGold(userDetails.getUuID(), "1")) {
                    bannerSection = 3;
                } else if (dbHelper.hasActiveGold(userDetails.getUuID(), "2")) {
                    bannerSection = 2;
                } else {
                    bannerSection = 5;
                }
            } else {
                bannerSection = 5;
            }

           ArrayList<Banners> list =  this.buildBanners();
            onBannersLoaded(list);

        }
    }

}
