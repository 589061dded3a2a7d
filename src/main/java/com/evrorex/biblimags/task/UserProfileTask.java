/*
 * Fetches community user profiles for a student id and a library id on a pool thread and reports
 * them to the given listener. The constructor starts the task at once, passing the two ids as
 * params[0] and params[1]. A null body or any exception leads to onError. A list, even an empty
 * one, goes to onProfilesLoaded.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.models.UserProfileModel;

import java.util.List;

import retrofit2.Call;

public class UserProfileTask extends AsyncTask<String, Void, List<UserProfileModel>> {

    UserProfileListener listener;

    public interface UserProfileListener {
        void onProfilesLoaded(List<UserProfileModel> users);
        void onError();
    }

    public UserProfileTask(UserProfileListener listener, String studentId, String libraryId) {
        this.listener = listener;
        executeOnExecutor(THREAD_POOL_EXECUTOR, studentId, libraryId);
    }

    @Override
    protected List<UserProfileModel> doInBackground(String... params) {

        Call<List<UserProfileModel>> call = ApiServiceFactory.createCommunityEndpointService().communityUserProfile(params[0], params[1]);

        try {
            List<UserProfileModel> users = call.execute().body();

            return users;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<UserProfileModel> users) {
        super.onPostExecute(users);

        if(listener != null) {
            if (users != null) {
                listener.onProfilesLoaded(users);
            } else {
                listener.onError();
            }
        }
    }
}
