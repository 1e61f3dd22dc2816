/*
 * Robolectric tests of adding an alarm. One test drives the flow from the main screen's Alarm tab
 * through the add screen, then checks the stored row, the AlarmManager trigger and the refreshed
 * list row. The other checks the validation toast. Setup clears the shared database handle and
 * pins local time to 10:00:00, so a 12:30 alarm falls 2 h 30 min ahead. The default zone captured
 * at construction is restored after each test.
 */
package com.valneren.bibleapp.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.fragment.AlarmFragment;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.malayalees.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AddAlarmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp replaces the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        // Clearing the static handle keeps this test from reusing a database opened by an earlier
        // one.
        MyApplication.sqLiteDatabase = null;
        // 10:00 to 12:30 is the 2 hours 30 minutes the list row's pending text is checked against.
        Host.pinLocalTime(10, 0, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void savesSchedulesAndListsTheAlarm() throws Exception {
        // The full weekday name in the pinned zone, so the alarm is due later today.
        String today = new SimpleDateFormat("EEEE").format(new Date());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the posted work so the tab switch has finished before the FAB is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab).performClick();
        // The FAB click only records an intent; startNextActivity builds the activity from it.
        AddAlarmActivity add = (AddAlarmActivity) Host.startNextActivity();
        fill(add, "Morning prayer", today);
        add.findViewById(R.id.save_alarm).performClick();

        // Reads through the app's own access class, which uses the shared database handle.
        List<Alarm> rows = (List) new AlarmAccess().selectAll(null);
        assertEquals(1, rows.size());
        assertEquals("Morning prayer", rows.get(0).getTitle());
        assertEquals(today, rows.get(0).getDate());
        assertEquals("12:30", rows.get(0).getTime());
        long at = shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime;
        assertEquals("12:30", new SimpleDateFormat("HH:mm").format(new Date(at)));
        // A trigger between now (10:00) and three hours on proves today's 12:30 was scheduled, not
        // tomorrow's.
        assertTrue(at > System.currentTimeMillis() && at < System.currentTimeMillis() + 3 * 3600000);

        // Saving asks for MainActivity again; the rebuilt screen is expected to show the Alarm
        // tab, index 1.
        MainActivity back = (MainActivity) Host.startNextActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) back.findViewById(R.id.body_container)).getCurrentItem());
        View row = Host.row(Host.listPage(back, AlarmFragment.class), 0);
        assertEquals("Morning prayer", text(row, R.id.alarm_item_title));
        assertEquals("12:30", text(row, R.id.alarm_item_time));
        assertEquals(today, text(row, R.id.alarm_item_days));
        // The trailing space is part of the expected text.
        assertEquals("Alarm in 2 hours 30 minutes ", text(row, R.id.alarm_item_pending));
    }

    @Test
    public void needsATitleAndADay() {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        // A blank title counts as missing; the next call ticks no box, since no checkbox reads
        // none.
        fill(add, " ", "Monday");
        add.findViewById(R.id.save_alarm).performClick();
        fill(add, "Morning prayer", "none");
        add.findViewById(R.id.save_alarm).performClick();

        // Each rejected save shows the toast once, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Enter a title, the days and the snooze minutes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        // The rejected saves leave the handle unset from setUp, so the database is opened here
        // before the query.
        MyApplication.getInstance().openDatabase(app);
        assertTrue(((List) new AlarmAccess().selectAll(null)).isEmpty());
    }

    /** Types the title, ticks only the named day's box and sets the time to 12:30. */
    private static void fill(AddAlarmActivity add, String title, String day) {
        ((EditText) add.findViewById(R.id.alarm_title_input)).setText(title);
        LinearLayout days = add.findViewById(R.id.days_container);
        for (int i = 0; i < days.getChildCount(); i++) {
            CheckBox box = (CheckBox) days.getChildAt(i);
            // Unchecks every other box, so each call starts from a known state.
            box.setChecked(box.getText().toString().equals(day));
        }
        TimePicker picker = add.findViewById(R.id.time_picker);
        // TimePicker's setHour and setMinute need API 23 or later.
        picker.setHour(12);
        picker.setMinute(30);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
