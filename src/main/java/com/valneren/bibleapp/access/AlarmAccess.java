/*
 * Maps rows of the alarm table to Alarm objects and back by overriding the AbstractDb hooks that
 * supply the table name, primary key and column list. loadColumns turns a query cursor into a list
 * of alarms, and buildColumns turns one alarm into ContentValues for a write.
 */
package com.valneren.bibleapp.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.valneren.bibleapp.db.AbstractDb;
import com.valneren.bibleapp.model.Alarm;

import java.util.ArrayList;

public class AlarmAccess extends AbstractDb {

    /**
     * The _id column is the primary key; it is read in loadColumns but never written by
     * buildColumns, so the id is not set from the Alarm object on a write.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_RINGTONE ="ringtone";
    public static final String KEY_REPEAT = "repeat";
    public static final String KEY_REPEAT_NO = "repeat_no";
    public static final String KEY_ACTIVE ="active" ;

    public static final String KEY_ALARM_TABLE ="alarm";

    @Override
    protected String getPrimaryKey() {
        return KEY_ID;
    }

    @Override
    protected String[] getColumns() {
       return new String[]{
               KEY_ID,KEY_TITLE,KEY_DATE,KEY_TIME,KEY_RINGTONE,KEY_REPEAT,KEY_REPEAT_NO,KEY_ACTIVE
       };
    }

    @Override
    protected String getTablename() {
        return KEY_ALARM_TABLE;
    }

    @Override
    protected Object loadColumns(Cursor crs) {
        // With a null cursor or zero rows the result is an empty list, not null; callers receive
        // it as Object and cast it to ArrayList<Alarm>.
        ArrayList<Alarm> alarms = new ArrayList<>();
        if(crs != null  && crs.getCount() > 0){
            // The getCount check ensures a first row exists, so moving there before the do-while
            // reads every row; moveToNext returns false after the last row and ends the loop.
            crs.moveToFirst();
            do{
             Alarm alarm = new Alarm();
                // Columns are looked up by name, so the order of columns in the cursor does not
                // matter.
                alarm.setID(crs.getInt(crs.getColumnIndex(KEY_ID)));
                alarm.setTitle(crs.getString(crs.getColumnIndex(KEY_TITLE)));
                alarm.setDate(crs.getString(crs.getColumnIndex(KEY_DATE)));
                alarm.setTime(crs.getString(crs.getColumnIndex(KEY_TIME)));
                alarm.setRingtone(crs.getString(crs.getColumnIndex(KEY_RINGTONE)));
                alarm.setRepeat(crs.getString(crs.getColumnIndex(KEY_REPEAT)));
                alarm.setRepeatNo(crs.getString(crs.getColumnIndex(KEY_REPEAT_NO)));
                // Like repeat and repeat_no, the active flag is read and stored as a string.
                alarm.setActive(crs.getString(crs.getColumnIndex(KEY_ACTIVE)));
                alarms.add(alarm);
            }while(crs.moveToNext());
        }
        return alarms;
    }

    @Override
    protected ContentValues buildColumns(Object object) {
        // Any object other than an Alarm fails here with a ClassCastException.
        Alarm alarm = (Alarm) object;
        ContentValues alarmCv = new ContentValues();
        // KEY_ID is left out, so these values never set the row id.
        alarmCv.put(KEY_TITLE,alarm.getTitle());
        alarmCv.put(KEY_DATE,alarm.getDate());
        alarmCv.put(KEY_TIME,alarm.getTime());
        alarmCv.put(KEY_RINGTONE,alarm.getRingtone());
        alarmCv.put(KEY_REPEAT,alarm.getRepeat());
        alarmCv.put(KEY_REPEAT_NO,alarm.getRepeatNo());
        alarmCv.put(KEY_ACTIVE,alarm.getActive());
        return alarmCv;
    }
}
