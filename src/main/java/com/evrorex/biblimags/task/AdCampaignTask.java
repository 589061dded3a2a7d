/*
 * Fetches an ad campaign for one magazine in the background and mirrors its interactive items into
 * the local database. doInBackground opens the MagazineDao, reads the stored user and the
 * magazine's metadata, and calls the ad service only when that metadata marks the magazine as
 * ad-supported. SessionUtils.isTest chooses between a dev endpoint and a regular one, and both
 * paths replace the magazine's stored campaign rows with the response. The argument array is
 * positional: index 0 is the magazine id used for the lookup, the request and the database keys,
 * and indexes 1 and 2 are passed to the request unchanged.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AdvertisementCampign;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.SessionUtils;

import java.util.ArrayList;

import retrofit2.Call;

public class AdCampaignTask extends AsyncTask<String, Void, AdvertisementCampign> {

    /**
     * Kept only so the MagazineDao can be built on the background thread.
     */
    private Context context;
    private MagazineDao database;

    public AdCampaignTask(Context context) {
        this.context = context;
    }

    @Override
    protected AdvertisementCampign doInBackground(String... strings) {
        AdvertisementCampign advertisementCampign = null;
        // openDatabase is always called; openWritableDatabase runs only when the handle it returns
        // is not open.
        database = new MagazineDao(context);
        if (database.openDatabase().isOpen());
        else database.openWritableDatabase();
        UserDetails userDetails = database.getUserDetails();
        String uid = userDetails.getUserID();
        // A missing or empty user id is sent as "0", so the request always carries a uid value.
        if (uid == null || uid.isEmpty()) {
            uid = "0";
        }
        ArrayList<GetMagazineData> magazineDataArrayList = database.getMagazineMetadata(strings[0]);
        if (magazineDataArrayList != null) {
            if (magazineDataArrayList.size() > 0){
                // Only the first metadata row is checked, and the campaign is requested only when
                // its isAdsupported value is "1", compared ignoring case. Otherwise null is
                // returned and the stored campaigns are left as they are.
                if (magazineDataArrayList.get(0).getIsAdsupported() != null) {
                    if (!magazineDataArrayList.get(0).getIsAdsupported().isEmpty()) {
                        if (magazineDataArrayList.get(0).getIsAdsupported().equalsIgnoreCase("1")) {
                            GetMagazineData magazineData = magazineDataArrayList.get(0);
                            if (SessionUtils.isTest)
                            {
                                Call<AdvertisementCampign> adAdvertisementCampignCall = ApiServiceFactory.createBiblimagsV8Service().getAdCampaignDev(
                                        "0", magazineData.getPcat(), magazineData.getOriginCode(),
                                        strings[1], "1", "0", "", magazineData.getMagLanguage(), strings[2], strings[0],
                                        magazineData.getMag_gold(), "android", "", magazineData.getScat(),
                                        userDetails.getStoreID(), userDetails.getCountry_Code(), uid, "en", magazineData.getPubId());
                                try {
                                    advertisementCampign = adAdvertisementCampignCall.execute().body();
                                    // The stored campaign for this magazine is deleted as soon as
                                    // the call returns and before the body is checked. A null body
                                    // or an empty interactives list therefore leaves the magazine
                                    // with no stored campaign, while an exception from execute
                                    // leaves the old rows in place.
                                    database.deleteAdCampaign(strings[0]);
                                    if (advertisementCampign != null) {
                                        if (advertisementCampign.getInteractives() != null) {
                                            if (advertisementCampign.getInteractives().size() > 0) {
                                                database.insertAdCampaigns(strings[0], advertisementCampign.getInteractives());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure in the call, the deletion or the insert yields
                                    // null, even if a body had already been read.
                                    return null;
                                }
                            }
                            else
                            {
                                // Takes the same parameters as the test request plus a trailing
                                // "2" that only this endpoint receives.
                                Call<AdvertisementCampign> adAdvertisementCampignCall = ApiServiceFactory.createGetAdsService().getAdCampaign(
                                        "0", magazineData.getPcat(), magazineData.getOriginCode(),
                                        strings[1], "1", "0", "", magazineData.getMagLanguage(), strings[2], strings[0],
                                        magazineData.getMag_gold(), "android", "", magazineData.getScat(),
                                        userDetails.getStoreID(), userDetails.getCountry_Code(), uid, "en", magazineData.getPubId(),
                                        "2");
                                try {
                                    advertisementCampign = adAdvertisementCampignCall.execute().body();
                                    database.deleteAdCampaign(strings[0]);
                                    if (advertisementCampign != null) {
                                        if (advertisementCampign.getInteractives() != null) {
                                            if (advertisementCampign.getInteractives().size() > 0) {
                                                database.insertAdCampaigns(strings[0], advertisementCampign.getInteractives());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }

                        }
                    }
                }
            }
        }
        return advertisementCampign;
    }

    @Override
    protected void onPostExecute(AdvertisementCampign advertisementCampign) {
        super.onPostExecute(advertisementCampign);
    }

}
