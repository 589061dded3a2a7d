/*
 * Loads community posts for one publication and reports them to a PostsListener. The constructor
 * starts the task on the thread pool with its arguments in the order pid, uid, org, lang, limit,
 * which doInBackground passes to getPosts unchanged.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.PostModels;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PostsTask extends AsyncTask<String, Void, List<PostModels.Post>> {

    private PostsListener listener;

    public PostsTask(PostsListener listener, String pid, String uid, String org, String lang, String limit) {
        this.listener = listener;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pid, uid, org, lang, limit);
    }

    public interface PostsListener {
        void onPostsLoaded(List<PostModels.Post> posts);
        void onPostsFailed();
    }

    @Override
    protected List<PostModels.Post> doInBackground(String... strings) {
        ApiServices apiServices = ApiServiceFactory.createCommunityEndpointService();
        Call<PostModels> postModelsCall = apiServices.getPosts(strings[0],strings[1],strings[2],strings[3],strings[4]);
        try{
            Response<PostModels> postModelsResponse = postModelsCall.execute();
            // A failed call or a missing body is logged and turns into null.
            return postModelsResponse.body().getPost();
        }catch (Exception e){
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onPostExecute(List<PostModels.Post> posts) {
        super.onPostExecute(posts);
        if(listener != null) {
            // Any non-null list, including an empty one, goes to onPostsLoaded. Only null, which
            // doInBackground returns on error, reaches onPostsFailed.
            if(posts != null && posts.size() >= 0){
                listener.onPostsLoaded(posts);
            }else{
                listener.onPostsFailed();
            }
        }
    }

}
