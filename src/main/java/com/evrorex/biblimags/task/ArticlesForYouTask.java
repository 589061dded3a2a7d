/*
 * Fetches the personalised article list for the home screen and wraps it in a one-element list of
 * HomeSection for a HomeFragment. The constructor starts the task on the shared executor from
 * BaseAsyncTask and then registers the fragment as listener.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.models.HomeSection;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ArticlesForYouTask extends BaseAsyncTask<String, Void, ArrayList<HomeSection>> {

    private ArticlesForYouListener listener;

    public interface ArticlesForYouListener {
        void onArticlesForYouLoaded(ArrayList<HomeSection> sections);
    }

    public ArticlesForYouTask(HomeFragment fragment, String storeId, String lang, String uid) {
        ArrayList<HomeSection> list = new ArrayList<>();
        executeOnExecutor(executor, storeId, lang, uid);
        listener = fragment;

    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String... strings) {
        ApiServices apiServices = ApiServiceFactory.createDevCachedService();
        ArrayList<HomeSection> homeSections = new ArrayList<>();
        // The argument order differs from the constructor's: storeId goes first, uid third and
        // lang last, with the fixed values "en" and "0" between them.
        Call<GetDetailedArticles> articlesCall = apiServices.getArticlesForYou(strings[0], "en", strings[2], "0", strings[1]);
        try {
            Response<GetDetailedArticles> articlesResponse = articlesCall.execute();
            ArrayList<GetDetailedArticles.Articles> articlesList = articlesResponse.body().getmArticlesList();
            // A non-empty list gets layout value 2 and an empty or null list gets 8. In both cases
            // a section is added, so the fragment always receives one when the call succeeds.
            HomeSection homeSection2 = articlesList != null && articlesList.size() > 0
                    ? new HomeSection("ARTICLES FOR YOU", "", 2, articlesList, true)
                    : new HomeSection("ARTICLES FOR YOU", "", 8, articlesList, true);
            homeSections.add(homeSection2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the returned list is empty rather than null, so onPostExecute still
        // hands it to the listener.
        return homeSections;
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);
        if (listener != null) {
            if (sections != null) {
                listener.onArticlesForYouLoaded(sections);
            }
        }
    }
}
