/*
 * Loads a single article from the articles service and reports it to the Context that created the
 * task, which must implement ArticleListener. Each constructor starts the task on the thread pool
 * immediately, so callers only construct it and never call execute. The longer constructor also
 * stores source and share details, which are passed back through onArticleWithExtras. The shorter
 * one sets useExtras to false, so onArticleLoaded is used instead.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.GetArticle;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleTask extends AsyncTask<String, Void, GetArticle> {

    private ArticleListener listener;
    private String publicationId;
    private String issueId;
    private String articleId;
    private boolean useExtras;
    private Context context;
    private String sourceScreen;
    private String sourceId;
    private String shareChannel;
    private String shareCampaign;

    public ArticleTask(Context context, String publicationId, String issueId, String articleId) {
        // The cast throws ClassCastException when the context does not implement ArticleListener.
        listener = (ArticleListener) context;
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.articleId = articleId;
        useExtras = false;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicationId, issueId, articleId);
    }

    public ArticleTask(Context context, String publicationId, String issueId, String articleId, String source, String id, String channel, String campaign) {
        listener = (ArticleListener) context;
        this.context = context;
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.articleId = articleId;
        sourceScreen = source;
        sourceId = id;
        shareChannel = channel;
        shareCampaign = campaign;
        useExtras = true;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publicationId, issueId, articleId);
    }

    @Override
    protected GetArticle doInBackground(String... strings) {
        ApiServices apiServices = ApiServiceFactory.createMagArticlesRootService();
        Response<GetArticle> response;
        try {
            // The arguments are the publication, issue and article ids in that order, matching the
            // executeOnExecutor calls in both constructors.
            Call<GetArticle> articleCall = apiServices.getDetailedArticleShare(strings[0], strings[1], strings[2]);
            response = articleCall.execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any network or conversion exception is logged here and reported later through
        // onArticleNotFound.
        return null;
    }

    @Override
    protected void onPostExecute(GetArticle getArticle) {
        super.onPostExecute(getArticle);
        if (listener != null) {
            if (getArticle != null) {
                // Built from the constructor fields. For example, ids p, i and a give
                // "/articles/p/i/a/a.json", with the article id used for both the folder and the
                // file name.
                String art_url = "/articles/" + publicationId + "/" + issueId + "/" + articleId + "/" + articleId + ".json";
                getArticle.setArtUrl(art_url);

                if (useExtras) {
                    listener.onArticleWithExtras(context, getArticle, sourceScreen, sourceId, shareChannel, shareCampaign);
                } else {
                    listener.onArticleLoaded(getArticle);
                }
            } else {
                listener.onArticleNotFound();
            }
        }
    }

    public interface ArticleListener {
        void onArticleLoaded(GetArticle getArticle);
        void onArticleWithExtras(Context context, GetArticle getArticle, String sourceScreen, String sourceId, String shareChannel, String shareCampaign);
        void onArticleNotFound();
    }
}
