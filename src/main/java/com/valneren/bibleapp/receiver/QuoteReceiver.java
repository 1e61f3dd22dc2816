/*
 * Shows the daily quote notification when a broadcast arrives during the minute of 08:00:00.
 * QuoteNotification registers it for TIME_TICK, so this check runs once a minute.
 */
package com.valneren.bibleapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneren.bibleapp.utils.DateTimeFormat;
import com.valneren.bibleapp.utils.NotificationUtils;

public class QuoteReceiver extends BroadcastReceiver {

    private static final String TAG = QuoteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Long timeMills = DateTimeFormat.getTipsTimeMillis("08:00:00");
        Long timeNow = System.currentTimeMillis();
        // TIME_TICK comes once a minute, not always at its first second.
        if ((timeNow / 60000) == (timeMills / 60000)) {
            // Only the tick that falls in that one minute shows the notification, so it appears
            // once a day while the receiver stays registered.
            NotificationUtils.showQuoteNotification(context);
        }
    }
}
