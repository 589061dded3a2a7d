/*
 * Refreshes locally stored metadata for each magazine the user holds and drops ones the server no
 * longer reports as active. The constructor opens the database and loads the user details, but it
 * does not start the task, so the caller has to. The background step gathers magazine ids from
 * favorites, subscriptions and the gold magazine list and removes duplicates through a set. It
 * then walks the resulting list with checkMagazine, which requests only entries whose metadata has
 * expired. onPostExecute does nothing beyond the superclass call.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetMagGold;
import com.evrorex.biblimags.models.MagazineMetaDataNew;
import com.evrorex.biblimags.models.Purchases;
import com.evrorex.biblimags.models.UserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class UserPurchaseSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private MagazineDao dataStore;
    private UserDetails userDetails;
    private List<String> magazineIds = new ArrayList<>();
    /**
     * index is the cursor into magazineIds, updated by checkMagazine as it advances.
     */
    private int index = 0;

    private Set<String> uniqueMagIds;
    List<Purchases> purchases;
    List<Purchases> issuePurchases;

    public UserPurchaseSyncTask(Context context) {
        this.context = context;

        purchases = new ArrayList<>();
        issuePurchases = new ArrayList<>();
        uniqueMagIds = new HashSet<>();

        loadUserDetails();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Subscriptions for the user's age rating are appended to the favorites before the ids are
        // collected.
        purchases = dataStore.getFavorites();
        issuePurchases = dataStore.getSubscriptions(userDetails.getAgeRating()).purchases;

        // Only the first gold row is read. Its mids field is split on commas, so "12,34" adds "12"
        // and "34", and an empty string adds nothing.
        ArrayList<GetMagGold> mymag = dataStore.queryGoldMagazines(userDetails.getUuID(), "2");

        if (mymag.size() > 0) {
            if (!mymag.get(0).getMids().equalsIgnoreCase("")) {

                String[] mID = mymag.get(0).getMids().split(",");

                for (String mid : mID) {
                    uniqueMagIds.add(mid);
                }

            }
        }

        // Gold ids are copied from the set into magazineIds only inside this branch. With no
        // favorites and no subscriptions, the gold ids are not checked.
        if((purchases != null && purchases.size() > 0) || (issuePurchases != null && issuePurchases.size() > 0)) {
            purchases.addAll(issuePurchases);

            for(Purchases purchase : purchases) {
                uniqueMagIds.add(purchase.getMagId());
            }

            // The set removes duplicates, so an id that is both a favorite and a subscription is
            // checked once. HashSet iteration order is not fixed.
            for(String purchasedId : uniqueMagIds) {
                magazineIds.add(purchasedId);
            }

        }

        if (magazineIds != null && magazineIds.size() > 0) {

            checkMagazine(index);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void params) {
        super.onPostExecute(params);
    }

    /**
     * Processes magazineIds from indexer to the end by recursing once per id, so the call depth
     * grows with the list size. A fresh fetch is made only when isMetadataExpired says so. An
     * exception during a fetch is logged and ends the walk, leaving later ids unchecked.
     */
    private void checkMagazine(int indexer){

        boolean isExpired = true;

        int nextIndex;

        int size = magazineIds.size() - 1;

        index = indexer;

        // size holds the last valid index, so an empty list never enters this block.
        if(indexer <= size) {
            isExpired = dataStore.isMetadataExpired(String.valueOf(magazineIds.get(indexer)));

            if(isExpired) {
                ApiServices servicesMagService = ApiServiceFactory.createMagServicesProdService();
                HashMap<String, String> hashMapQuery = new HashMap<>();
                hashMapQuery.put("mid", String.valueOf(magazineIds.get(index)));
                final Call<MagazineMetaDataNew> call = servicesMagService.getMagMetaData(hashMapQuery);
                try {
                    MagazineMetaDataNew metaData = call.execute().body();
                    if (metaData != null && metaData.getMagId() != null) {
                        // A missing, empty or non-"1" status deletes the subscription for that id.
                        // Only status "1" stores the new metadata.
                        if (metaData.getStatus() == null || metaData.getStatus().equalsIgnoreCase("") || !metaData.getStatus().equalsIgnoreCase("1")) {
                            dataStore.deleteSubscription(String.valueOf(magazineIds.get(index)));
                        } else {
                            dataStore.saveMagazineMetaData(metaData.getMagId(), metaData);
                        }
                        nextIndex = indexer + 1;
                        checkMagazine(nextIndex);
                    } else {
                        nextIndex = indexer + 1;
                        checkMagazine(nextIndex);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                nextIndex = indexer + 1;
                checkMagazine(nextIndex);
            }
        }
    }

    private void loadUserDetails() {
        dataStore = new MagazineDao(context);
        if(dataStore != null)
            dataStore.openWritableDatabase();

        // The details are read on the constructing thread, so doInBackground can use the age
        // rating and uuid without loading them again.
        userDetails = dataStore.getUserDetails();
    }
}
