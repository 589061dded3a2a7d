/*
 * Picks a banner category for the signed-in user and hands the matching stored banners to the
 * subclass through deliver. The constructor opens the database and starts the task at once, and
 * the background step does no work, so everything happens in onPostExecute on the main thread.
 * There, only while Wi-Fi is connected, a LibBannerLoader fetches library banners, and its
 * callback sets bannerType before loadBanners queries the database with it. Without Wi-Fi, deliver
 * is never called.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Banners;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerLoader extends AsyncTask<String, List<Banners>, List<Banners>> {

    private MagazineDao db;
    private UserDetails userDetails;
    private int bannerType;
    private Context context;

    public BannerLoader(Context context) {
        this.context = context;
        db = new MagazineDao(context);
        if (!db.openDatabase().isOpen()) {
            db.openWritableDatabase();
        }
        // Starting here means callers only construct the object; calling execute on it again would
        // throw IllegalStateException.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected List<Banners> doInBackground(String... args) {
        return null;
    }

    @Override
    protected void onPostExecute(List<Banners> result) {
        super.onPostExecute(result);
        userDetails = db.getUserDetails();

        if (AppUtils.isWifiConnected(context)) {
            bannerType = 11;
            new LibBannerLoader(context) {
                @Override
                public void onBannersLoaded(List<Banners> banners) {

                    // Example: with no library banners, an active gold of kind "1" gives type 3,
                    // kind "2" gives 2, and no gold or no UUID gives 5; any library banner gives
                    // 11.
                    if (banners.size() == 0) {
                        if(userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                            if (db.hasActiveGold(userDetails.getUuID(), "1"))
                                bannerType = 3;
                            else if (db.hasActiveGold(userDetails.getUuID(), "2"))
                                bannerType = 2;
                            else
                                bannerType = 5;
                            deliver(loadBanners());
                        } else {
                            bannerType = 5;
                            deliver(loadBanners());
                        }
                    } else {
                        bannerType = 11;
                        deliver(loadBanners());
                    }
                }
            };
        }
    }

    public abstract void deliver(List<Banners> banners);

    /**
     * Queries with the current Unix time in seconds, the user's store ID and bannerType; returns
     * an empty list when context is null.
     */
    private ArrayList<Banners> loadBanners() {
        if (context != null) {
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                return db.getBanners2("8", (System.currentTimeMillis() / 1000) + "", userDetails.getStoreID(), bannerType, "2");
            } else {
                return db.getBanners2("8", (System.currentTimeMillis() / 1000) + "", userDetails.getStoreID(), bannerType, "2");
            }
        }
        return new ArrayList<Banners>();
    }
}
