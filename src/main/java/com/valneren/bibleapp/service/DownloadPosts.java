/*
 * IntentService that, when a network is available, fetches posts from a fixed URL through GetPosts
 * and stores each one locally, inserting new posts and updating known ones by post_id.
 * onHandleIntent starts an AsyncTask whose doInBackground only queues the Volley request. Parsing
 * and database writes happen later, in the response callback, after the service may already have
 * stopped itself. Without a network the service stops right away.
 */
package com.valneren.bibleapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valneren.bibleapp.access.PostAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Post;
import com.valneren.bibleapp.parse.GetPosts;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.utils.NetworkConnectivity;

import java.util.List;

public class DownloadPosts extends IntentService {
    private static final String TAG = DownloadPosts.class.getSimpleName();

    public DownloadPosts() {
        super("DownloadPosts");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Start Download");
        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext()))
            downloadPosts();
        else
            stopSelf();
    }

    //request posts data from server
    private void downloadPosts() {
        GetPosts getPosts = new GetPosts("http://service.example/BibleAppProject/BibleEnglish/index/index.php/posts", "get");
        WebServiceTask task = new WebServiceTask(getPosts);
        task.execute(getPosts);
    }

    private class WebServiceTask extends AsyncTask<GetPosts, Integer, String> {
        SimpleWebServiceMethod mClient;

        private WebServiceTask(SimpleWebServiceMethod mClient) {
            this.mClient = mClient;
        }


        @Override
        protected String doInBackground(final GetPosts... params) {
            mClient.executeMethod(new OnGetResult() {

                @Override
                public void getResult(String response) {
                    // The error path also reaches here, passing the error message in place of a
                    // response body.
                    List<Post> list = params[0].parseResponse(response);

                    PostAccess postAccess = new PostAccess();
                    // The callback can run after the service has finished, so the shared database
                    // is reopened through the application context if its handle is null.
                    if (MyApplication.sqLiteDatabase == null)
                        MyApplication.getInstance().openDatabase(DownloadPosts.this.getApplicationContext());
                    if (list != null && list.size() > 0) {
                        for (Post data : list) {
                            // The id is escaped as a quoted SQL literal, so 42 becomes post_id =
                            // '42'.
                            String where = "post_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(data.getId()));
                            List<Post> postSQLite = (List) postAccess.select(where, "");
                            // No matching row means an insert, otherwise the same where clause
                            // updates it. If the list holds the same id twice, the second entry
                            // overwrites the first.
                            if (postSQLite == null || postSQLite.size() <= 0) {
                                postAccess.insert(data);
                            } else {
                                postAccess.update(data, where, null);
                            }
                        }
                        Log.d(TAG, "download done");
                    }
                }
            });
            // The return value is unused because the result arrives through the callback.
            return null;
        }
    }
}
