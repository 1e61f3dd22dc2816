/*
 * IntentService that, when a network is available, fetches quotes from a fixed URL through
 * GetQuotes and stores each one locally, inserting new quotes and updating known ones by _id.
 * onHandleIntent starts an AsyncTask that only queues the Volley request, so parsing and database
 * writes run later in the response callback. Unlike DownloadPosts, the database is opened only
 * when the parsed list is non-empty. Without a network the service stops itself.
 */
package com.valneren.bibleapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valneren.bibleapp.access.QuoteAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Quote;
import com.valneren.bibleapp.parse.GetQuotes;
import com.valneren.bibleapp.request.OnGetResult;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.bibleapp.utils.NetworkConnectivity;

import java.util.List;

public class DownloadQuote extends IntentService {

    private static final String TAG = DownloadQuote.class.getSimpleName();

    public DownloadQuote() {
        super("DownloadQuote");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext()))
            downloadVerse();
        else
            stopSelf();
    }

    private void downloadVerse() {
        GetQuotes getQuote = new GetQuotes("http://service.example/BibleAppProject/BibleEnglish/index/index.php/quotes", "get");
        WebServiceTask task = new WebServiceTask(getQuote);
        task.execute(getQuote);
    }

    private class WebServiceTask extends AsyncTask<GetQuotes, Integer, String> {
        SimpleWebServiceMethod mClient;

        private WebServiceTask(SimpleWebServiceMethod mClient) {
            this.mClient = mClient;
        }


        @Override
        protected String doInBackground(final GetQuotes... params) {
            mClient.executeMethod(new OnGetResult() {

                @Override
                public void getResult(String response) {
                    // The error path also reaches here, with the error message in place of a body.
                    List<Quote> list = params[0].parseResponse(response);

                    if (list != null && list.size() > 0) {
                        QuoteAccess quoteAccess = new QuoteAccess();
                        if (MyApplication.sqLiteDatabase == null)
                            MyApplication.getInstance().openDatabase(DownloadQuote.this.getApplicationContext());
                        for (Quote data : list) {
                            // The id is concatenated unquoted, so id 7 gives " _id = 7". The same
                            // clause is used for both the lookup and the update.
                            String where = " _id = " + data.getId();
                            List<Quote> listSQLite = (List) quoteAccess.select(where, "");
                            // No matching row means an insert, otherwise the existing row is
                            // updated in place.
                            if (listSQLite == null || listSQLite.size() <= 0) {
                                quoteAccess.insert(data);
                            } else {
                                quoteAccess.update(data, where, null);
                            }
                        }
                        Log.d(TAG, "download done");
                    }
                }
            });
            return null;
        }
    }
}
