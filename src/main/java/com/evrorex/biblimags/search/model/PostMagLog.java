/*
 * Sends a MagLog to the server as a fire-and-forget Retrofit call started by the constructor. The
 * request runs asynchronously, and the callbacks only write a verbose log line, so the caller
 * never learns the outcome.
 */
package com.evrorex.biblimags.search.model;

import android.util.Log;

import com.google.gson.Gson;
import com.evrorex.biblimags.api.ApiServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostMagLog {

    public PostMagLog(MagLog magLog){

        postMagLog(magLog);

    }

    private void postMagLog(MagLog magLog){
        Call<MagLog> call=ApiServiceFactory.createMagSearchService().postMagLog(magLog);


        // A default Gson is used here, which ignores @Expose when writing the log line.
        Log.v("PostMagLog", "Parameters - PostMagLog"+new Gson().toJson(magLog));

        // Retrofit calls onResponse for HTTP error codes too, so "Success" is logged for any reply
        // that arrived, and its body is ignored.
        call.enqueue(new Callback<MagLog>() {
            @Override
            public void onResponse(Call<MagLog> call, Response<MagLog> response) {
                Log.v("PostMagLog", "Success - PostMagLog");
            }

            @Override
            public void onFailure(Call<MagLog> call, Throwable t) {
                Log.v("PostMagLog", "Failure - PostMagLog");
            }
        });
    }
}
