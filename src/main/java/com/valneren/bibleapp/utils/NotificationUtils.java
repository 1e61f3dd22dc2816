/*
 * Posts the app's notifications: alarm notifications, which also open the alarm screen, and a
 * daily quote picked from the local quotes table. Both paths build a PendingIntent and pass it to
 * the shared notify helper. On Android O and later that helper first makes sure the channel
 * exists, then posts an auto-cancelling big-text notification under the given id.
 */
package com.valneren.bibleapp.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valneren.bibleapp.access.QuoteAccess;
import com.valneren.bibleapp.activity.AlarmScreenActivity;
import com.valneren.bibleapp.activity.SplashActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.bibleapp.model.Quote;
import com.valneren.bibleapp.receiver.AlarmReceiver;
import com.valneren.malayalees.en.R;

import java.util.Calendar;
import java.util.List;

public class NotificationUtils {
    /**
     * One channel serves both kinds of notification.
     */
    private static final String CHANNEL_ID = "bible_app";
    /**
     * A fixed id means each new quote replaces the previous quote notification instead of
     * stacking.
     */
    private static final int QUOTE_NOTIFICATION_ID = 1;

    /**
     * Posts the alarm's notification and opens the alarm screen with the first alarm and the
     * snooze id.
     */
    public static void showAlarmAndNotification(Context context, int id, String title, List<Alarm> alarm, int snoozeId) {
        Intent intent = new Intent(context, AlarmScreenActivity.class);
        // Only the first alarm of the list is passed on; an empty list throws
        // IndexOutOfBoundsException here.
        intent.putExtra(AlarmScreenActivity.ALARM_INFO, alarm.get(0));
        intent.putExtra(AlarmReceiver.SNOOZE_ALARM_ID, snoozeId);
        // NEW_TASK is required when the context is not an Activity, for example a receiver, or
        // startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the alarm id as the request code keeps each alarm's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is reused.
        notify(context, id, title, alarm.get(0).getTime(), PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        context.startActivity(intent);
    }

    /**
     * Posts the quote of the day from the quotes table; a tap opens the app.
     */
    public static void showQuoteNotification(Context context) {
        // QuoteAccess works through the shared static database handle, so it is restored first
        // when it has not been set.
        if (MyApplication.sqLiteDatabase == null)
            MyApplication.restoreDatabase(context);
        List<Quote> quotes = (List) new QuoteAccess().selectAll(null);
        if (quotes.isEmpty()) {
            return;
        }
        // Day of year modulo the quote count gives one quote per day in rotation; for example, day
        // 45 with 10 quotes picks index 5.
        Quote quote = quotes.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % quotes.size());
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(context, QUOTE_NOTIFICATION_ID, quote.getQuoteVerse(), quote.getQuote(),
                PendingIntent.getActivity(context, QUOTE_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void notify(Context context, int id, String title, String text, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this can run before every
            // post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting under an id that is already showing replaces that notification.
        manager.notify(id, builder.build());
    }
}
