/*
 * Sends a follow request for a friend on a background thread as soon as an instance is
 * constructed, and reports a non-null response to the subclass's onFollowResult on the main
 * thread.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.UserFollow;

import retrofit2.Call;

public abstract class FbFriendFollowTask {

    public FbFriendFollowTask(String userId, String userToken){
        new AsyncTask<String,Void,UserFollow>(){
            @Override
            protected UserFollow doInBackground(String... params) {
                // Parameter order matters here. userId is sent as the friend id and userToken as
                // the Evrorex user id.
                String friendId=params[0],evrorexUserId=params[1];
                Call<UserFollow> call = ApiServiceFactory.createCommunityApiService().addFbFrnd(evrorexUserId,friendId);
                UserFollow userFollow= null;
                try {
                    // A null body makes the next call throw; the catch absorbs it, so null is
                    // returned and onFollowResult is skipped.
                    userFollow = call.execute().body();
                    userFollow.getStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow userFollow) {
                super.onPostExecute(userFollow);
                if(userFollow!=null){
                    onFollowResult(userFollow);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userId,userToken);
    }

    public abstract void onFollowResult(UserFollow userFollow);
}
