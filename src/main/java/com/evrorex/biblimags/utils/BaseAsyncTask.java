package com.evrorex.biblimags.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Base of the app's background tasks. Work runs on a background thread, onPostExecute on the main
 * thread. Tasks are started with executeOnExecutor(BaseAsyncTask.executor), which runs them in
 * parallel rather than one after another.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The shared thread pool executor: tasks started on it may finish in any order, so none may
     * depend on another having finished.
     */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
}
