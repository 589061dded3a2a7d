/*
 * Fetches popular search keywords for a section and passes them to the HomeFragment's
 * KeywordsCallback. doInBackground builds the query from the section ID given to the constructor,
 * plus English device and news languages, and calls the cached API service. An empty list or an
 * I/O failure becomes null, and the callback then receives null.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.search.model.PopularKeywords;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PopularKeywordsTask extends AsyncTask<String, Void , List<PopularKeywords>> {

    String sectionId;

    private KeywordsCallback callback;

    public interface KeywordsCallback {
        void onKeywordsLoaded(List<PopularKeywords> keywords);
    }

    /**
     * The fragment must implement KeywordsCallback for this assignment to compile. The section ID
     * comes from here, not from the execute arguments.
     */
    public PopularKeywordsTask(HomeFragment listener, String id) {
        this.callback = listener;
        this.sectionId = id;

    }

    @Override
    protected List<PopularKeywords> doInBackground(String... strings) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty section ID falls back to "4".
        if (sectionId == null || sectionId.equalsIgnoreCase("")) {
            sectionId = "4";
        }
        params.put("sid", sectionId);
        params.put("dev_lang", "en");
        params.put("news_lang", "en");

        // Uses the cached service, so repeated requests for the same query may be served from a
        // cache.
        ApiServices apiServices = ApiServiceFactory.createDevMobileClCachedService();
        Call<List<PopularKeywords>> call2 = apiServices.getPopularKeywords(params);
        try {

            List<PopularKeywords> keywords = call2.execute().body();
            // An empty list is reported as null, the same as a failed request.
            if(keywords!=null && keywords.size() > 0){
                return keywords;
            }
        } catch (IOException e) {
            // Only IOException is caught here; the method then returns null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<PopularKeywords> popularKeywords) {
        super.onPostExecute(popularKeywords);

        if (callback != null) {
            callback.onKeywordsLoaded(popularKeywords);
        }
    }
}
