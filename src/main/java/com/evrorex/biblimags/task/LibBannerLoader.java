/*
 * Looks up the libraries tied to the current Wi-Fi network for the signed-in user, turns each
 * library of type "2" into a banner, saves these banners to the database and hands the list to the
 * subclass through onBannersLoaded. The constructor opens the database and starts the task at once
 * on the thread pool, so subclasses only implement the callback.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.LibUser;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class LibBannerLoader extends AsyncTask<String, List<Banners>, List<Banners>> {

    private MagazineDao db;
    private Context context;
    private List<LibUser> libUsers;
    private UserDetails userDetails;

    public LibBannerLoader(Context context) {
        this.context = context;
        db = new MagazineDao(context);
        if(!db.openDatabase().isOpen()) {
            db.openWritableDatabase();
        }
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<Banners> doInBackground(String... strings) {
        ArrayList<Banners> localBanners = new ArrayList<>();
        userDetails = db.getUserDetails();

        String wifiSSID = AppUtils.getWifiSsid(context);

        // Without a known SSID an empty list is returned, and it still reaches onBannersLoaded.
        if(wifiSSID == null || wifiSSID.isEmpty()) return localBanners;

        Call <List<LibUser>> call = ApiServiceFactory.createServicesService().getUserLib(userDetails.getUserID(),wifiSSID, "android",userDetails.getCountry_Code(),userDetails.getStoreID());
        try {
            libUsers = call.execute().body();
            if(libUsers != null) {
                for(int mm = 0; mm < libUsers.size(); mm++) {
                    if(libUsers.get(mm).getLibraryType().equals("2")) {
                        Banners lib = new Banners();
                        lib.setAge_rating("1");
                        lib.setBan_id(libUsers.get(mm).getLibId());
                        lib.setDevice("3");
                        lib.setEnd_date("");
                        // Uses the full-size image, not the "_small" variant that the home section
                        // builds.
                        lib.setImage(ApiServiceFactory.url("http://files.example/banners/libbanners/" + libUsers.get(mm).getLibId() + ".jpeg"));
                        lib.setItem_type("1");
                        lib.setName(libUsers.get(mm).getLibName());
                        lib.setStart_date("");
                        lib.setType("11");
                        lib.setUnit_id(libUsers.get(mm).getLibId());
                        localBanners.add(lib);
                    }
                }
                // Saved under "1" and the user's store ID only when at least one library
                // qualified.
                if(localBanners.size() > 0)
                    db.saveBanners(localBanners, "1", userDetails.getStoreID());
            }
        } catch (Exception e) {
            // On failure the list built so far is still returned and delivered.
            e.printStackTrace();
        }

        return localBanners;
    }

    @Override
    protected void onPostExecute(List<Banners> banners) {
        super.onPostExecute(banners);
        // Runs on the main thread; banners is never null here, because every path of
        // doInBackground returns a list.
        onBannersLoaded(banners);
    }

    public abstract void onBannersLoaded(List<Banners> banners);
}
