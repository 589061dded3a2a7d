/*
 * Refreshes the cached news-language list and delivers it to the context's LanguageCallback. The
 * task starts itself from the constructor. doInBackground fetches languages from the CDN service,
 * stores a non-empty result through the DAO and then reads the list back from the database.
 * Because the list always comes from the database, the callback still gets the cached languages
 * when the fetch fails.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.NewsLanguageModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LanguageLoadTask  extends AsyncTask<Void, Void, ArrayList<NewsLanguageModel>> {

    private LanguageCallback listener;
    private MagazineDao dbHelper;
    private Context context;


    public interface LanguageCallback {
        void onLanguagesLoaded(ArrayList<NewsLanguageModel> languages);
    }

    /**
     * The context must implement LanguageCallback. Because the constructor already runs the task
     * on the thread pool, callers must not execute it again, since a second execute makes
     * AsyncTask throw IllegalStateException.
     */
    public LanguageLoadTask(Context context) {
        this.listener = (LanguageCallback) context;
        this.context = context;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<NewsLanguageModel> doInBackground(Void... voids) {
        // The DAO is created and opened on the worker thread, before it is used for both the save
        // and the read.
        dbHelper = new MagazineDao(context);
        dbHelper.openWritableDatabase();

        ApiServices apiMService = ApiServiceFactory.createCdnLiveService();
        try {
            Call<List<NewsLanguageModel>> langCall =  apiMService.getLanguages();
            List<NewsLanguageModel> languagesResponse = langCall.execute().body();
            // Only a non-empty response replaces the stored languages, so an empty or failed fetch
            // keeps the previous cache.
            if (languagesResponse != null && languagesResponse.size() > 0) {
                dbHelper.saveNewsLanguages(languagesResponse);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Always returns the database contents, whether or not the fetch succeeded.
        return dbHelper.getNewsLanguages();
    }

    @Override
    protected void onPostExecute(ArrayList<NewsLanguageModel> languages) {
        super.onPostExecute(languages);

        if (listener != null) {
            listener.onLanguagesLoaded(languages);
        }
    }
}
