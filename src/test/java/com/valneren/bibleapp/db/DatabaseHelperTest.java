/*
 * Tests the alarm database opened through MyApplication: new ids come out above existing ones, and
 * a raised DatabaseHelper.DB_VERSION leads to a restore that keeps the user's alarms. DB_VERSION
 * is a static field that a test changes, so restoreVersion sets it back and closes the database
 * after every test so the next one opens it fresh.
 */
package com.valneren.bibleapp.db;

import android.app.Application;
import android.database.DatabaseUtils;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Alarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DatabaseHelperTest {

    @After
    public void restoreVersion() {
        // 6 is the version the tests start from; leaving 7 would make later tests open an upgraded
        // file.
        DatabaseHelper.DB_VERSION = 6;
        MyApplication.getInstance().closeDatabase();
    }

    @Test
    public void newIdIsAboveEveryAlarmId() {
        MyApplication.getInstance().openDatabase(RuntimeEnvironment.getApplication());
        AlarmAccess access = new AlarmAccess();
        Alarm alarm = new Alarm("Prayer", "Everyday", "07:30", "content://tone/1", "true", "5", "true");
        // Inserting the same alarm twice yields two rows, with ids first and last.
        long first = access.insert(alarm);
        long last = access.insert(alarm);
        // With the lower row gone, newid still answers last + 1: if the ids were 1 and 2, one row
        // remains yet the new id is 3, so it follows the highest id, not the row count.
        access.delete("_id = ?", new String[]{String.valueOf(first)});
        assertEquals(last + 1, access.newid());
    }

    @Test
    public void upgradeKeepsTheUsersAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication my = MyApplication.getInstance();
        my.openDatabase(app);
        new AlarmAccess().insert(new Alarm("Morning prayer", "Monday,Friday", "07:30", "content://tone/1", "true", "5", "true"));
        // Kept to check that the restore neither drops nor duplicates the android_metadata rows.
        long metadata = DatabaseUtils.queryNumEntries(MyApplication.sqLiteDatabase, "android_metadata");
        // an older file without the quotes table: the restore must bring the asset's tables back
        MyApplication.sqLiteDatabase.execSQL("DROP TABLE quotes");
        my.closeDatabase();

        // Reopening with a higher version is what makes isRestoreRequired true.
        DatabaseHelper.DB_VERSION = 7;
        my.openDatabase(app);
        assertTrue(my.isRestoreRequired());
        my.restoreDatabase();

        List<Alarm> alarms = (List<Alarm>) new AlarmAccess().selectAll("_id");
        assertEquals(1, alarms.size());
        Alarm alarm = alarms.get(0);
        assertEquals("Morning prayer", alarm.getTitle());
        assertEquals("Monday,Friday", alarm.getDate());
        assertEquals("07:30", alarm.getTime());
        assertEquals("5", alarm.getRepeatNo());
        assertEquals(metadata, DatabaseUtils.queryNumEntries(MyApplication.sqLiteDatabase, "android_metadata"));
        // The quotes table is back but empty, and the file now carries version 7.
        assertEquals(0, DatabaseUtils.queryNumEntries(MyApplication.sqLiteDatabase, "quotes"));
        assertEquals(7, MyApplication.sqLiteDatabase.getVersion());
    }
}
