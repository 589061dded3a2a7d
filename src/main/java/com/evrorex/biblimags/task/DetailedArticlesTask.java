/*
 * Loads a magazine's detailed article list on a background thread and hands it to a fragment
 * listener on the main thread, using a serialized file cache as a fallback. startLoading stores
 * the listener, path and context, then starts the task. doInBackground picks between the server
 * and the cache based on the third parameter and connectivity. A non-empty server result is
 * written to disk and overwrites filePath, which onPostExecute then passes to the listener with
 * the result.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.api.ApiServices;
import com.evrorex.biblimags.models.GetDetailedArticles;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.EvrorexApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DetailedArticlesTask extends AsyncTask<String, Void, GetDetailedArticles> {

    /**
     * Starts as the path given to startLoading and is replaced by the cache file path whenever a
     * non-empty server result is saved, so the listener may receive either.
     */
    private String filePath;
    private ArticlesListener listener;
    private Context context ;


    public interface ArticlesListener {
        void onArticlesLoaded(GetDetailedArticles articles,
                              String filePath);
    }

    /**
     * The synchronous execute blocks, so this must run off the main thread; articleId is sent as
     * the "page" field, and a missing body returns null without touching the cache.
     */
    private GetDetailedArticles fetchArticlesFromServer(String magId, String articleId)
            throws Exception {

        ApiServices apiService = ApiServiceFactory.createMagListsService();
        HashMap<String, String> data = new HashMap<>();
        data.put("magid", magId);
        data.put("page", articleId);

        Call<GetDetailedArticles> call = apiService.getUserArticlesbyFilter(data);
        Response<GetDetailedArticles> response = call.execute();

        GetDetailedArticles articles = response.body();
        saveArticlesToCache(magId, articles);

        return articles;
    }

    private GetDetailedArticles loadArticlesFromCache(String magId) {

        // The cache file has the same name as its folder, for example
        // storagePath/articles/mag/42/42 for magId "42".
        String mainmagfilepath =
                EvrorexApp.storagePath + "/articles/mag/" + magId + "/" + magId;

        File file = new File(mainmagfilepath);
        if (file.exists()) {
            try {
                // Any read or cast failure is printed and falls through to return null, the same
                // as a missing file.
                ObjectInputStream ois =
                        new ObjectInputStream(new FileInputStream(mainmagfilepath));
                return (GetDetailedArticles) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveArticlesToCache(String magId, GetDetailedArticles articles) {

        // Null, list-less or empty results are never cached, so an empty response cannot overwrite
        // an earlier good copy or change filePath.
        if (articles == null ||
                articles.getmArticlesList() == null ||
                !(articles.getmArticlesList().size() > 0)) {
            return;
        }

        try {
            String dirPath =
                    EvrorexApp.storagePath + "/articles/mag/" + magId;

            ensureDirectory(dirPath);

            // Overwriting filePath here changes what onPostExecute reports to the listener.
            filePath = dirPath + "/" + magId;

            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(articles);
                oos.flush();
                oos.close();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // If a plain file already sits at the path, mkdirs above does nothing, so the file is
        // deleted and the directory created in its place.
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }



    @Override
    protected GetDetailedArticles doInBackground(String... params) {

        // params are magId, articleId and filePath; with a non-empty path, an online fetch that
        // throws returns null without trying the cache, and offline uses only the cache.
        if (params[2] != null && !params[2].isEmpty()) {

            if (AppUtils.isNetworkConnected(context)) {
                try {
                    return fetchArticlesFromServer(params[0], params[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GetDetailedArticles articles =
                        loadArticlesFromCache(params[0]);
                if (articles != null) {
                    return articles;
                }
            }

        } else {
            // With no path the network is not checked: the fetch is tried twice, then the cache is
            // read, and that cache result may itself be null.
            try {
                return fetchArticlesFromServer(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return fetchArticlesFromServer(params[0], params[1]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return loadArticlesFromCache(params[0]);
                }
            }
        }
        return null;
    }

    public void startLoading(Fragment fragment, String magId, String articleId,String filePath,Context context) {
        // The fragment must implement ArticlesListener or this cast throws; fields are set before
        // execution so the background thread sees the context.
        listener = (ArticlesListener) fragment;
        this.filePath = filePath;
        this.context=context;
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                magId, articleId,filePath);
    }

    @Override
    protected void onPostExecute(GetDetailedArticles articles) {
        super.onPostExecute(articles);
        if (listener != null) {
            listener.onArticlesLoaded(
                    articles,
                    filePath);
        }
    }
}
