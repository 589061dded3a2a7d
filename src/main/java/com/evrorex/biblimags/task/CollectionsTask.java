/*
 * Fetches one collection record from the cached magazine-lists service off the main thread and
 * passes its inner list of collections to the home fragment. The constructor stores the id and
 * uses the fragment as the listener. doInBackground makes the blocking call, and onPostExecute
 * delivers the list only when both the response and its list are non-null.
 */
package com.evrorex.biblimags.task;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.fragment.HomeFragment;
import com.evrorex.biblimags.models.CollectionsModel;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.util.ArrayList;

import retrofit2.Call;

public class CollectionsTask extends BaseAsyncTask<Void, Void, CollectionsModel> {

    String collectionId;

    public interface CollectionsListener {
        void onCollectionsLoaded(ArrayList<CollectionsModel> collections);
    }

    CollectionsListener listener;

    public CollectionsTask(HomeFragment fragment, String collectionId) {
        this.collectionId = collectionId;
        // The fragment is assigned to a CollectionsListener field, so HomeFragment has to
        // implement that interface for this to compile.
        listener = fragment;
    }

    @Override
    protected CollectionsModel doInBackground(Void... params) {
        Call<CollectionsModel> call = ApiServiceFactory.createMagListsCachedAltService().getCollections(collectionId);

        try {
            // A network or parsing exception is caught below and becomes a null result, which
            // onPostExecute ignores without notifying anyone.
            CollectionsModel collections = call.execute().body();

            return collections;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(CollectionsModel collections) {
        super.onPostExecute(collections);

        if(collections != null && collections.getCollections() != null) {
            if(listener != null) {
                listener.onCollectionsLoaded(collections.getCollections());
            }
        }
    }
}
