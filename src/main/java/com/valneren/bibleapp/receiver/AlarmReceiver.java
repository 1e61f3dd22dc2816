/*
 * Receives scheduled reminder broadcasts and decides whether to show the alarm and its
 * notification, and schedules or cancels those broadcasts through AlarmManager. setAlarm schedules
 * a daily repeating broadcast under the reminder id as request code. setRepeatSnoozeAlarm
 * schedules a repeating broadcast under a separate snooze request code that carries both ids.
 * cancelAlarm cancels whichever one matches the id it is given. onReceive reads the reminder row
 * and shows the alarm when the stored time is within two minutes of now and today matches, or when
 * the broadcast is a snooze.
 */
package com.valneren.bibleapp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.bibleapp.utils.ArrayListUtils;
import com.valneren.bibleapp.utils.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "RRR ";
    /**
     * Broadcasts without the snooze extra get this value, and onReceive treats only snooze ids
     * above it as snoozes.
     */
    public static final int defaultSnoozeID = 10000;
    public static final String SNOOZE_ALARM_ID = "snooze_alarm_id";

    /**
     * Overwritten by each scheduling or cancelling call, so these hold only the last manager and
     * pending intent used.
     */
    AlarmManager mAlarmManager;
    PendingIntent mPendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The id travels as a String extra, which is why setAlarm uses Integer.toString. A
            // missing or non-numeric extra throws here, and the catch below only logs it.
            final int mReceivedID = Integer.parseInt(intent.getStringExtra("Reminder_ID"));
            final int mSnoozeID = intent.getIntExtra(SNOOZE_ALARM_ID, defaultSnoozeID);

            Log.e(TAG, "Receive the alarm");
            Log.e(TAG + "mReceivedID", intent.getStringExtra("Reminder_ID") + "");
            Log.e(TAG + "mSnoozeID", mSnoozeID + "");

            AlarmAccess alarmAccess = new AlarmAccess();
            // AlarmAccess works on the shared static database, so it is restored here first if the
            // handle is null.
            if (MyApplication.sqLiteDatabase == null)
                MyApplication.restoreDatabase(context);

            // The id is an int, so the query text can only hold digits.
            String query = "_id = " + mReceivedID;

            List<Alarm> alarm = (List) alarmAccess.select(query, null);
            // If no row matches, get(0) throws, the catch logs it and no alarm is shown.
            String mTitle = alarm.get(0).getTitle();
            String mDate = alarm.get(0).getDate();
            String mTime = alarm.get(0).getTime();

            Log.e(TAG + "Title ", mTitle + "");

            // The stored time is expected as "HH:mm". Anything else fails to parse and ends in the
            // catch.
            String[] mTimeSplit = mTime.split(":");
            int mHour = Integer.parseInt(mTimeSplit[0]);
            int mMinute = Integer.parseInt(mTimeSplit[1]);

            // The calendar keeps today's date and the current seconds; only the hour and minute
            // are replaced with the stored ones.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, mHour);
            calendar.set(Calendar.MINUTE, mMinute);

            long curTime = Calendar.getInstance().getTimeInMillis();
            long calTime = calendar.getTimeInMillis();

            Log.e(TAG + "curTime / calTime", curTime + " / " + calTime);

            // Both instants become whole minutes since the epoch. For example, stored 07:30 with
            // the broadcast arriving at 07:31 gives a difference of 1, which is inside the window.
            int currentMin = (int) (curTime / 60000L);
            int calendarMin = (int) (calTime / 60000L);

            Log.e(TAG + "currentMin ", String.valueOf(currentMin));
            Log.e(TAG + "calendarMin", String.valueOf(calendarMin));

            // The two-minute tolerance on either side lets a broadcast that arrives a little early
            // or late still count.
            if (Math.abs(currentMin - calendarMin) <= 2) {
                // The date column holds a list of day names. They are compared with the "EEEE"
                // full weekday name in the default locale, or with "Everyday".
                ArrayList<String> days = ArrayListUtils.toArrayList(mDate);
                SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
                String today = dayFormatter.format(new Date(System.currentTimeMillis()));
                for (int i = 0; i < days.size(); i++) {
                    if (Objects.equals(today, days.get(i))) {
                        NotificationUtils.showAlarmAndNotification(context, mReceivedID, mTitle, alarm,mSnoozeID);
                        return;
                    } else if (Objects.equals("Everyday", days.get(i))) {
                        NotificationUtils.showAlarmAndNotification(context, mReceivedID, mTitle, alarm,mSnoozeID);
                        return;
                    }
                }
                // No day matched, so the reminder is not for today and nothing is shown.
                return;
            } else {
                // Outside the window, only a snooze broadcast (snooze id above 10000) still shows
                // the alarm. A daily broadcast that arrives late just logs "Time out".
                if(mSnoozeID > defaultSnoozeID)
                    NotificationUtils.showAlarmAndNotification(context, mReceivedID, mTitle, alarm,mSnoozeID);
            }

            Log.e(TAG + "receive 3", "Time out");
        } catch (Exception e) {
            Log.e(TAG + "receive 4", e.toString());
        }
    }

    //Set Alarm
    public void setAlarm(Context context, Calendar calendar, int ID) {

        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("Reminder_ID", Integer.toString(ID));
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code ID, so
        // scheduling the same reminder again leaves a single alarm.
        mPendingIntent = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.e(TAG + "setAlarm ID ", ID + "");
        // The first trigger is at the calendar's time, then it repeats every 24 hours.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mPendingIntent);

        Calendar c = Calendar.getInstance();
        long startTime = c.getTimeInMillis();
        Log.e(TAG + "setAlarm", startTime + " / " + calendar.getTimeInMillis());
    }

    public void setRepeatSnoozeAlarm(Context context, int ID, long RepeatTime, int snoozeID) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("Reminder_ID", Integer.toString(ID));
        intent.putExtra(SNOOZE_ALARM_ID,snoozeID);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Its own request code, so the alarm's daily schedule under ID stays.
        mPendingIntent = PendingIntent.getBroadcast(context, snoozeID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        //---calendar time
        Calendar c = Calendar.getInstance();
        long startTime = c.getTimeInMillis();

        Log.e(TAG + "SnozeAlarm ID", ID + "");
        Log.e(TAG + "SnozeAlarm SnID", snoozeID + "");

        // The first trigger comes RepeatTime ms from now and then repeats at that interval. For
        // example, 300000 fires every five minutes until cancelled.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime + RepeatTime, RepeatTime, mPendingIntent);
        Log.e(TAG + "RepeatSnozeAlarm", startTime + " / " + (startTime + RepeatTime));
    }

    public void cancelAlarm(Context context, int ID) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Matching ignores extras, so this finds the pending intent whose request code is ID. A
        // snooze is cancelled only when its snoozeID is passed as ID.
        mPendingIntent = PendingIntent.getBroadcast(context, ID, intent, 0);

        mAlarmManager.cancel(mPendingIntent);
        Log.e(TAG + "cancelAlarm", "Alarm Cancel ID " + ID);

    }
}
