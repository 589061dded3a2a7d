/*
 * Starts the change-device request on the shared thread-pool executor as soon as an instance is
 * constructed, so a subclass only supplies onDeviceChanged. The user id, auth key and device id
 * travel as the task's three arguments in that order and are handed to changeDevice by position.
 * The blocking Retrofit call runs in the background. Its body, or null after any exception or
 * unsuccessful HTTP response, is passed to onDeviceChanged on the main thread.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.ChangeDevice;

/**
 * Calls the change-device API in the background and reports the response.
 */
public abstract class ChangeDeviceTask {

    /** Called on the main thread with the response, or null on failure. */
    public abstract void onDeviceChanged(ChangeDevice response);

    /**
     * Constructing an instance is what sends the request; there is no separate start call.
     */
    public ChangeDeviceTask(String userId, String authKey, String udid) {
        new AsyncTask<String, Void, ChangeDevice>() {
            @Override
            protected void onPreExecute() { super.onPreExecute(); }

            @Override
            protected ChangeDevice doInBackground(String... args) {
                ChangeDevice response = null;
                try {
                    response = ApiServiceFactory.createCommunityApiService()
                            .changeDevice(args[0], args[1], args[2]).execute().body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ChangeDevice response) {
                super.onPostExecute(response);
                onDeviceChanged(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, authKey, udid);
    }
}
