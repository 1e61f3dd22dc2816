/*
 * Starts the DownloadPosts service on any broadcast it receives, but only while a network is
 * available, so posts are fetched once connectivity returns.
 */
package com.valneren.bibleapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneren.bibleapp.service.DownloadPosts;
import com.valneren.bibleapp.utils.NetworkConnectivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkConnectivity.isNetworkAvailable(context))
            context.startService(new Intent(context, DownloadPosts.class));

    }

}
