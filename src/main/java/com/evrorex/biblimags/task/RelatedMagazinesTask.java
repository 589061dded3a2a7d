/*
 * Loads magazines related to a category from the magazine-lists service and reports them as
 * Magazines objects, filtered by the user's age rating. Callers must create the task and call init
 * so the listener, context and DAO exist. They may then call setMagazineId, and finally execute
 * the task with the category id as its first argument. doInBackground reads the stored user to get
 * the store id, and onPostExecute reuses that user for the age check. The listener is always
 * called, with an empty list when nothing passes.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.MagData;
import com.evrorex.biblimags.models.MagDataResponse;
import com.evrorex.biblimags.models.Magazines;
import com.evrorex.biblimags.models.UserDetails;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedMagazinesTask extends AsyncTask<String, Void, ArrayList<MagData>> {

    private Context context;
    private UserDetails userDetails;
    private RelatedMagazinesListener listener;
    private MagazineDao database;
    /**
     * Sent as the "mid" option; it stays empty unless setMagazineId runs before execution.
     */
    private String magazineId = "";

    public interface RelatedMagazinesListener {
        void onMagazinesLoaded(ArrayList<Magazines> magazines);
    }

    public RelatedMagazinesTask() {
    }

    public void init(Fragment fragment, Context ctx) {
        if (fragment != null) {
            // A non-null fragment becomes the listener, otherwise the context does. Either one
            // must implement RelatedMagazinesListener or the cast throws.
            listener = (RelatedMagazinesListener) fragment;
        } else {
            listener = (RelatedMagazinesListener) ctx;
        }
        database = new MagazineDao(ctx);
        context = ctx;
    }

    private ArrayList<MagData> fetchRelatedMagazines(String categoryId, String storeId) {
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("storeID", storeId);
        stringStringMap.put("categoryID", categoryId);
        String libId = PreferenceHelper.getInstance(context).getLibraryId();
        stringStringMap.put("mid", magazineId);
        stringStringMap.put("lib_id", libId);
        // "gold" is "1" only when the showMagazines preference is "2", otherwise "0".
        String gold = PreferenceHelper.getInstance(context).getString("showMagazines").equals("2") ? "1" : "0";
        stringStringMap.put("gold", gold);
        Call<MagDataResponse> call = ApiServiceFactory.createMagListsProdService().getBibliRelatedMagazines(stringStringMap);
        ArrayList<MagData> magData;
        // Returns the response's hits. An exception from the call or a missing body is logged and
        // gives null.
        try {
            Response<MagDataResponse> magDataResponseResponse = call.execute();
            magData = new ArrayList<>();
            if (magData.size() == 0) {
                return magDataResponseResponse.body().getHits();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ArrayList<MagData> doInBackground(String... strings) {
        database.openWritableDatabase();
        userDetails = database.getUserDetails();
        ArrayList<MagData> hits = fetchRelatedMagazines(strings[0], userDetails.getStoreID());
        return hits;
    }

    @Override
    protected void onPostExecute(ArrayList<MagData> magDataArrayList) {
        super.onPostExecute(magDataArrayList);
        ArrayList<Magazines> tempMagazinesArrayList = new ArrayList<>();
        if (magDataArrayList != null) {
            if (magDataArrayList.size() > 0) {
                for (MagData magData : magDataArrayList) {
                    Magazines magazines = new Magazines();
                    magazines.setMg(magData.getIsGold());
                    magazines.setMn(magData.getMagName());
                    magazines.setAn_lmi(magData.getImgPath());
                    magazines.setMid(magData.getObjectID());
                    // Keeps a magazine only when AppUtils.isValueAtMost accepts the user's age
                    // rating against the magazine's. This relies on userDetails having been set in
                    // doInBackground.
                    boolean isValid = AppUtils.isValueAtMost(userDetails.getAgeRating(), magData.getAgeRat());
                    if (isValid) {
                        tempMagazinesArrayList.add(magazines);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onMagazinesLoaded(tempMagazinesArrayList);
        }
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }
}
