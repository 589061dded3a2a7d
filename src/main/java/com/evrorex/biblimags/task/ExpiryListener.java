/*
 * One-shot task: the constructor starts it at once, so each instance asks for related magazines
 * only once. Being an AsyncTask, it must be built on the main thread.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.MagDataResponse;

import retrofit2.Call;

/**
 * Loads the magazines related to one magazine on the device ("BECAUSE YOU READ") and hands them,
 * with that magazine's name, to the callback on the main thread. It starts from its constructor.
 */
public class ExpiryListener extends AsyncTask<String, Void, MagDataResponse> {

    public interface Callback {
        void showBecauseYouRead(MagDataResponse magDataResponse, String magName);
    }

    private Callback callback;
    private String magName;

    public ExpiryListener(Callback callback, String magazineId, String gold, String storeId, String ageRating, String magName) {
        this.callback = callback;
        this.magName = magName;
        // The varargs order is fixed: magazine id, gold, store id, age rating, matching params[0]
        // to params[3] below.
        executeOnExecutor(THREAD_POOL_EXECUTOR, magazineId, gold, storeId, ageRating);
    }

    @Override
    protected MagDataResponse doInBackground(String... params) {
        try {
            Call<MagDataResponse> call = ApiServiceFactory.createMagListsProdService().getMagazineRelated(params[0], params[1], params[2], params[3]);
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure; the callback is still called.
        return null;
    }

    @Override
    protected void onPostExecute(MagDataResponse magDataResponse) {
        super.onPostExecute(magDataResponse);
        // Without a callback the result is dropped; the magazine name is passed back unchanged
        // alongside the result.
        if (callback != null) {
            callback.showBecauseYouRead(magDataResponse, magName);
        }
    }
}
