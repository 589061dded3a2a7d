/*
 * Resolves the user's store and country from the server, saves them to user details and the
 * defaultStore preference, then records in the news preference whether that store appears in a
 * country list. init must be called before execute to supply the listener, database and
 * preferences. storeSaved lets the retry path skip the fallback once a real store was saved, even
 * if a later step failed.
 */
package com.evrorex.biblimags.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.StoreID;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class StoreIdLoader extends AsyncTask<Void, Void, Void> {

    private MagazineDao db;
    private PreferenceHelper prefs;

    public interface StoreCallback {
        void onStoreLoaded();
    }

    private StoreCallback listener;
    private boolean storeSaved;

    /**
     * One retry follows the first failure; if that also fails and no store was fetched, store "4"
     * with country "US" is saved so user details always end up with a store.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            fetchStoreId();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fetchStoreId();
            } catch (Exception e1) {
                e1.printStackTrace();
                if (storeSaved) return null;
                ContentValues values = new ContentValues();
                values.put("store_id", "4");
                values.put("country_code", "US");
                prefs.putString("defaultStore", "US");
                db.saveUserDetails(values);
            }
        }
        return null;
    }

    /**
     * Uses the first store in the reply and clears GET_STORE_ID after a successful save. On a null
     * or empty reply, store "4" and country "US" are saved, and the storeIds.get(0) that follows
     * then throws, which makes doInBackground retry.
     */
    private void fetchStoreId() throws Exception {
        Call<List<StoreID>> call = ApiServiceFactory.createServicesService().getStoreId();
        List<StoreID> storeIds = call.execute().body();
        ContentValues values = new ContentValues();
        if (storeIds != null && storeIds.size() > 0) {
            values.put("store_id", storeIds.get(0).getStore_id());
            values.put("country_code", storeIds.get(0).getCountry_code());
            prefs.putString("defaultStore", storeIds.get(0).getCountry_code());
            prefs.putBoolean("GET_STORE_ID", false);
            storeSaved = true;
        } else {
            values.put("store_id", "4");
            values.put("country_code", "US");
            prefs.putString("defaultStore", "US");
        }
        db.saveUserDetails(values);
        fetchNewsCountries(storeIds.get(0).getStore_id());
    }

    private void fetchNewsCountries(String store_id) throws Exception {
        // Reset first, so news stays 0 if the request or the parsing fails.
        prefs.putInt("news", 0);
        String url = ApiServiceFactory.url("http://cdnlive.example/webservices/getCountries.php");

        URL lobjUrl;
        lobjUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) lobjUrl.openConnection();
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        InputStream stream = conn.getInputStream();
        Reader reader = new InputStreamReader(stream, "UTF-8");
        // Reads the whole response in chunks of at most 500 chars.
        char[] buffer = new char[500];
        StringBuilder builder = new StringBuilder();
        int count;
        while ((count = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, count);
        }
        String result = builder.toString();
        String json_str = result.trim();
        // The raw JSON is cached before parsing, so it is kept even when parsing fails.
        prefs.putString("getnewscountries", json_str);
        JSONObject lobjJsonObject;
        lobjJsonObject = new JSONObject(json_str);
        JSONArray array = lobjJsonObject.getJSONArray("stores");
        // Only the keys of the first object in "stores" are checked, and news becomes 1 when one
        // of them equals the store ID. Example: keys "4" and "7" with store ID "7" set news to 1.
        Iterator itt = ((JSONObject) array.get(0)).keys();
        while (itt.hasNext()) {
            if (store_id.equals(itt.next().toString())) {
                prefs.putInt("news", 1);
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null)
            listener.onStoreLoaded();
    }

    /**
     * Must run before execute; the context must implement StoreCallback or the cast throws
     * ClassCastException.
     */
    public void init(Context context, MagazineDao db) {
        this.listener = (StoreCallback) context;
        this.db = db;
        prefs = PreferenceHelper.getInstance(context);
    }
}
