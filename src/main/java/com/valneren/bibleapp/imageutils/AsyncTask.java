package com.valneren.bibleapp.imageutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The project's own task class with android.os.AsyncTask's calls: onPreExecute runs on the
 * calling thread inside execute, doInBackground on a pool thread, and onProgressUpdate and
 * onPostExecute are posted to the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * A cached pool: every task gets a thread at once, idle ones are reused, and there is no upper
     * limit.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Nothing in this class cancels a task or calls this.
     */
    protected void onCancelled() {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the runnable, so onPostExecute is never posted.
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Uses the same main-thread handler as the result, so progress sent from doInBackground
        // arrives before onPostExecute.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
