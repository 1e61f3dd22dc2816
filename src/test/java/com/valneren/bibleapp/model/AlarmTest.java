/*
 * Tests Alarm.updatePendingTime, which fills the text telling how long until an alarm next fires,
 * with local time pinned to 10:00:00 through Host.pinLocalTime.
 */
package com.valneren.bibleapp.model;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class AlarmTest {
    /**
     * Saved so restoreZone can put back the default zone the pinning changes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void pendingTimeCountsToTheNextDayAndTime() {
        Host.pinLocalTime(10, 0, 0);
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE");
        Calendar calendar = Calendar.getInstance();
        String today = weekday.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        String tomorrow = weekday.format(calendar.getTime());

        // At 10:00, today at 12:30 is 2 hours 30 minutes ahead; today at 09:30 has passed, so it
        // waits for the same weekday next week, 6 days 23 hours 30 minutes; Everyday at 09:30
        // falls tomorrow; exactly 10:00 gives empty text.
        assertEquals("Alarm in 2 hours 30 minutes ", pending(today, "12:30"));
        assertEquals("Alarm in 1 days ", pending(tomorrow, "10:00"));
        assertEquals("Alarm in 6 days 23 hours 30 minutes ", pending(today, "09:30"));
        assertEquals("Alarm in 23 hours 30 minutes ", pending("Everyday", "09:30"));
        assertEquals("", pending("Everyday", "10:00"));
    }

    private static String pending(String days, String time) {
        Alarm alarm = new Alarm("Prayer", days, time, "", "true", "5", "true");
        alarm.updatePendingTime();
        return alarm.getmPendingTime();
    }
}
