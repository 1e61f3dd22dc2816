package com.valneren.bibleapp.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.activity.AlarmScreenActivity;
import com.valneren.bibleapp.activity.MainActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.malayalees.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AlarmReceiverTest {
    private static final String RINGTONE = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        MyApplication.sqLiteDatabase = null;
        MyApplication.getInstance().openDatabase(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(RINGTONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Host.pinLocalTime(10, 0, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void ringsThenSnoozesOrDismisses() throws Exception {
        int id = save("Everyday", "10:00", "true");
        new AlarmReceiver().setAlarm(app, Calendar.getInstance(), id);
        new AlarmReceiver().onReceive(app, scheduledIntent(id, AlarmReceiver.defaultSnoozeID));

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Morning prayer", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(id, ((Alarm) screen.getSerializableExtra(AlarmScreenActivity.ALARM_INFO)).getID());
        assertEquals(AlarmReceiver.defaultSnoozeID, screen.getIntExtra("snooze_alarm_id", 0));

        click(screen, R.id.centerImageSnooze);
        assertNotNull(scheduledIntent(id, AlarmReceiver.defaultSnoozeID));
        // the snooze rings and is dismissed: the snooze ends, the daily alarm stays
        new AlarmReceiver().onReceive(app, scheduledIntent(id, AlarmReceiver.defaultSnoozeID + 1));
        click(shadowOf(app).getNextStartedActivity(), R.id.centerImageAlarm);
        assertNull(scheduledIntent(id, AlarmReceiver.defaultSnoozeID + 1));
        assertNotNull(scheduledIntent(id, AlarmReceiver.defaultSnoozeID));
    }

    @Test
    public void ringsOnlyInItsWindowOnItsDaysOrWhenSnoozed() throws Exception {
        int later = save("Everyday", "10:10", "true");
        assertNull(ring(later, AlarmReceiver.defaultSnoozeID));
        assertEquals(AlarmScreenActivity.class.getName(), ring(later, AlarmReceiver.defaultSnoozeID + 1).getComponent().getClassName());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertNull(ring(save(new SimpleDateFormat("EEEE").format(tomorrow.getTime()), "10:00", "true"), AlarmReceiver.defaultSnoozeID));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Intent screen = ring(save("Everyday", "10:00", "false"), AlarmReceiver.defaultSnoozeID);
        ActivityController<AlarmScreenActivity> controller = Robolectric.buildActivity(AlarmScreenActivity.class, screen).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.content_snooze).getVisibility());
        // leaving with back silences it
        Ringtone ringtone = ReflectionHelpers.getField(controller.get(), "ringtone");
        assertTrue(ringtone.isPlaying());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(ringtone.isPlaying());
    }

    private int save(String days, String time, String repeat) {
        return (int) new AlarmAccess().insert(new Alarm("Morning prayer", days, time, RINGTONE, repeat, "5", "true"));
    }

    /** Delivers the alarm as the receiver's intent would and returns the activity it started, or null. */
    private Intent ring(int id, int snoozeId) {
        Intent intent = new Intent(app, AlarmReceiver.class).putExtra("Reminder_ID", String.valueOf(id));
        new AlarmReceiver().onReceive(app, intent.putExtra(AlarmReceiver.SNOOZE_ALARM_ID, snoozeId));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the alarm screen's button; it must go back to MainActivity. */
    private void click(Intent screen, int button) {
        Robolectric.buildActivity(AlarmScreenActivity.class, screen).setup().get().findViewById(button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intent of the alarm scheduled for this alarm id and snooze id (the default: the daily one), or null. */
    private Intent scheduledIntent(int id, int snoozeId) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (String.valueOf(id).equals(intent.getStringExtra("Reminder_ID"))
                    && snoozeId == intent.getIntExtra(AlarmReceiver.SNOOZE_ALARM_ID, AlarmReceiver.defaultSnoozeID)) {
                return intent;
            }
        }
        return null;
    }
}
