/*
 * Returns a magazine's metadata from the local database. When the database reports the stored rows
 * as expired, it first replaces them with a fresh copy from the magazine service. attachContext
 * must run before execution because it supplies both the MagazineDao used in the background and
 * the listener. Only the first row reaches the listener, and a missing row or any exception is
 * reported as null.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.GetMagazineData;
import com.evrorex.biblimags.models.MagazineMetaDataNew;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads magazine metadata from the local DB, refreshing it from the server
 * first when the cached data is expired.
 */
public class MagazineDataTask extends AsyncTask<String, Void, ArrayList<GetMagazineData>> {

    public interface MagazineDataListener {
        /** Called on the main thread with the loaded METADATA, or null on failure. */
        void onMagazineLoaded(GetMagazineData magazine);
    }

    @Override
    protected ArrayList<GetMagazineData> doInBackground(String... args) {
        appDatabase.openWritableDatabase();
        try {
            // When the data has expired but the service returns no body, the old rows are kept and
            // returned.
            if (appDatabase.isMetadataExpired(args[0])) {
                ApiServices services = ApiServiceFactory.createMagServicesProdService();
                HashMap<String, String> params = new HashMap<>();
                params.put("mid", args[0]);

                MagazineMetaDataNew mmdn = services.getMagMetaData(params).execute().body();
                if (mmdn != null) {
                    // Delete comes before save so the magazine does not end up holding both old
                    // and new rows.
                    appDatabase.deleteMagazineMetadata(args[0]);
                    appDatabase.saveMagazineMetaData(args[0], mmdn);
                }

                return appDatabase.getMagazineMetadata(args[0]);
            } else {
                return appDatabase.getMagazineMetadata(args[0]);
            }
        } catch (Exception e) {
            // An exception during the refresh also skips the cached rows, so the listener receives
            // null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<GetMagazineData> result) {
        super.onPostExecute(result);
        if (result != null && result.size() > 0) {
            if (listener != null) listener.onMagazineLoaded(result.get(0));
        } else {
            if (listener != null) listener.onMagazineLoaded(null);
        }
    }

    private MagazineDataListener listener;
    private MagazineDao appDatabase;

    /**
     * @param context must implement MagazineDataListener (also used to open the database).
     */
    public void attachContext(Context context) {
        appDatabase = new MagazineDao(context);
        // The cast throws ClassCastException if the context does not implement
        // MagazineDataListener.
        listener = (MagazineDataListener) context;
    }
}
