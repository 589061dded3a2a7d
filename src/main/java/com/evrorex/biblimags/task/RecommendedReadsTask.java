/*
 * Fetches recommended articles for the home screen and wraps them in a single HomeSection
 * delivered to a HomeFragment. The constructor starts the task on the BaseAsyncTask executor with
 * storeId and uid, then registers the fragment as listener.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class RecommendedReadsTask extends BaseAsyncTask<String, Void, ArrayList<HomeSection>> {

    private RecommendedReadsListener listener;

    public interface RecommendedReadsListener {
        void onSectionsLoaded2(ArrayList<HomeSection> sections);
    }

    public RecommendedReadsTask(HomeFragment fragment, String storeId, String uid) {
        ArrayList<HomeSection> list = new ArrayList<>();
        executeOnExecutor(executor, storeId, uid);
        listener = fragment;

    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {
        ApiServices apiServices = ApiServiceFactory.createMagListsCachedService();
        ArrayList<HomeSection> homeSections = new ArrayList<>();
        // The two arguments become the storeID and uid query options, so positions 0 and 1 must
        // stay in constructor order.
        HashMap<String, String> options = new HashMap<>();
        options.put("storeID", strings[0]);
        options.put("uid", strings[1]);
        Call<GetDetailedArticles> articlesCall = apiServices.getRecomonddedReads(options);
        try {
            Response<GetDetailedArticles> articlesResponse = articlesCall.execute();
            ArrayList<GetDetailedArticles.Articles> articlesList = articlesResponse.body().getmArticlesList();
            // Only a non-empty list gets the subtitle and layout value 2. A null or empty list
            // gets an empty subtitle and 8, and a section is added either way.
            HomeSection homeSection2 = articlesList != null && articlesList.size() > 0
                    ? new HomeSection("RECOMMENDED READS", "Based on topics you follow", 2, articlesList, false)
                    : new HomeSection("RECOMMENDED READS", "", 8, articlesList, false);
            homeSections.add(homeSection2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception leaves the list empty instead of null, so the listener is still called.
        return homeSections;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);
        if (listener != null) {
            if (sections != null) {
                listener.onSectionsLoaded2(sections);
            }
        }
    }
}
