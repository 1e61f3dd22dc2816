/*
 * Started service that keeps a QuoteReceiver registered for the system's once-a-minute TIME_TICK
 * broadcast until the service is destroyed. START_STICKY asks the system to recreate the service
 * after it is killed. onBind returns null, so it cannot be bound.
 */
package com.valneren.bibleapp.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.valneren.bibleapp.receiver.QuoteReceiver;

public class QuoteNotification extends Service {

    private static final String TAG = QuoteNotification.class.getSimpleName();
    private QuoteReceiver mReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "service started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "service");
        // A running service is started again by each MainActivity: one receiver is enough.
        if (mReceiver == null) {
            mReceiver = new QuoteReceiver();
            IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            // TIME_TICK is delivered only to receivers registered in code, which is why a running
            // service holds this registration.
            registerReceiver(mReceiver, mIntentFilter);
        }
        return START_STICKY;    //start and stop the service explicitly
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onStartCommand, so ticks stop once the service is
        // destroyed.
        super.unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
