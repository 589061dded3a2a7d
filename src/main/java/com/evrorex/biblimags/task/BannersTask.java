/*
 * Fetches home-screen banners, caches them in the database and hands them to the subclass through
 * onBannersLoaded on the main thread. The constructor opens the MagazineDao on the caller's
 * thread. doInBackground then reads the stored user, both to build the request and to store the
 * result. Subclasses implement only onBannersLoaded.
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BannersTask extends AsyncTask<String, List<Banners>, List<Banners>> {

    private Context context;
    private MagazineDao database;
    private UserDetails userDetails;

    public BannersTask(Context context) {
        this.context = context;
        database = new MagazineDao(context);
        // openDatabase is always called; openWritableDatabase runs only when the handle it returns
        // is not open.
        if (database.openDatabase().isOpen());
        else database.openWritableDatabase();
    }

    public abstract void onBannersLoaded(List<Banners> bannersList);

    @Override
    protected List<Banners> doInBackground(String... voids) {
        userDetails = database.getUserDetails();
        List<Banners> bannersList = new ArrayList<>();
        ApiServices apiServices = ApiServiceFactory.createDevMobileClService();

        Call<List<Banners>> listBannersCall;
        // partner-login users get the partner's banners
        if (AppUtils.isPartnerLogin(context)) {
            listBannersCall = apiServices.getVodafoneBanners("1");
        } else {
            SharedPreferences referralSP = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            // An absent referrer is sent as an empty string.
            String refferrer = referralSP.getString("referrer_banner", "");
            // everyone else gets the regular banners
            listBannersCall = apiServices.getBanners(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", refferrer);
        }
        try {
            Response<List<Banners>> responseListBanners = listBannersCall.execute();
            // Saved under the same store id used in the request. If execute throws, nothing is
            // saved and the empty list created above is returned.
            bannersList = responseListBanners.body();
            database.saveBanners(bannersList, "1", userDetails.getStoreID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either the response body as it came back, or the empty list when the call failed before
        // assignment.
        return bannersList;
    }

    @Override
    protected void onPostExecute(List<Banners> bannersList) {
        super.onPostExecute(bannersList);
        onBannersLoaded(bannersList);
    }

}
