/*
 * Toggles a magazine's favourite state against the user-meta service and mirrors a confirmed
 * change into the local database. startFavouriteToggle sets the fragment as listener, creates a
 * MagazineDao and starts the task. In the background the stored favourite flag decides between the
 * delete and add calls, and the main-thread step reports the resulting state. When the user is not
 * logged in or the server does not confirm, the database is left as it is and its current flag is
 * what the listener receives.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.AddMyFavourite;
import com.evrorex.biblimags.models.PurchasedMagazine;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.models.UserId;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Arguments are positional, as startFavouriteToggle passes them: magazine id, auth key, user id,
 * device id.
 */
public class FavouriteToggleTask extends AsyncTask<String, Void, Boolean> {

    public interface FavouriteListener {
        /** Called on the main thread after toggle; isFavourite = true means item was added. */
        void onFavouriteToggled(boolean isFavourite);
    }

    private FavouriteListener listener;
    private MagazineDao appDatabase;

    @Override
    protected Boolean doInBackground(String... params) {
        appDatabase.openWritableDatabase();
        UserDetails userDetails = appDatabase.getUserDetails();

        // Without a logged-in user id (missing, empty or "0") nothing is sent and the stored
        // state is returned.
        if (userDetails != null && userDetails.getUserID() != null &&
                !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {

            // The stored flag, not the UI, picks the direction: true sends a delete, false sends
            // an add.
            boolean isFavourite = appDatabase.isFavorite(params[0]);

            ApiServices communityApiServices = ApiServiceFactory.createUserMetaService();

            UserId userId = new UserId();
            // The request carries the stored user's UuID; the user id argument (params[2]) is used
            // only for the queued local update.
            userId.setUid(userDetails.getUuID());
            userId.setMid(params[0]);
            userId.setOs("android");
            userId.setUdid(params[3]);

            Call<AddMyFavourite> myFavouriteCall;
            if (isFavourite) {
                // params[1] is the auth key.
                myFavouriteCall = communityApiServices.deleteMyFavourite(params[1], userId);
            } else {
                myFavouriteCall = communityApiServices.addMyFavourite(params[1], userId);
            }

            try {
                AddMyFavourite addMyFavourite = myFavouriteCall.execute().body();

                // Only an exact, case-sensitive "Success" updates the database. Any other response
                // or an exception leaves local state unchanged and reports it.
                if (addMyFavourite != null && addMyFavourite.getStatus().equals("Success")) {
                    if (isFavourite) {
                        // Removal clears both favourite rows and queues an update marked "2";
                        // returning false tells the listener the item is no longer a favourite.
                        appDatabase.deleteFavoriteItem(params[0], "1");
                        appDatabase.deleteFavorite(params[0]);
                        appDatabase.queueFavoriteUpdate(userDetails.getUuID(), params[0],
                                "1", "2", params[2]);
                        return false;
                    } else {
                        PurchasedMagazine purchasedMagazine = new PurchasedMagazine();
                        purchasedMagazine.setMid(params[0]);
                        purchasedMagazine.setLud(String.valueOf(System.currentTimeMillis() / 1000));

                        ArrayList<String> ids = new ArrayList<>();
                        ids.add(params[0]);

                        appDatabase.deleteFavoriteItem(params[0], "1");
                        appDatabase.queueFavoriteUpdate(userDetails.getUuID(), params[0],
                                "1", "1", params[2]);
                        // The favourite is saved with the current Unix time in seconds (12345678
                        // ms becomes "12345"); returning true reports the add.
                        appDatabase.saveFavorites(ids, String.valueOf(System.currentTimeMillis() / 1000));

                        return true;
                    }
                }
            } catch (Exception ex) {
                // A network failure, a null status (the equals call throws) or a failed execute
                // lands here and falls through to re-reading the stored flag.
                ex.printStackTrace();
            }
        }

        // Reached without a login, after a reply other than "Success", or after an exception, so
        // the listener gets the unchanged stored state.
        return appDatabase.isFavorite(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFavouriteToggled(result);
        }
    }

    /**
     * @param fragment fragment implementing FavouriteToggleTask.FavouriteListener.
     */
    public void startFavouriteToggle(Fragment fragment, String magId, String authKey,
                                      String userId, String udid) {
        // The cast throws ClassCastException when the fragment does not implement
        // FavouriteListener. An AsyncTask executes only once, so each instance supports a single
        // toggle.
        this.listener = (FavouriteListener) fragment;
        appDatabase = new MagazineDao(fragment.getActivity());
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId, authKey, userId, udid);
    }
}
