/*
 * Stores one alarm's settings as strings and works out a readable countdown to its next ring.
 * updatePendingTime reads mDate as weekday names through ArrayListUtils.toArrayList and mTime as
 * hour and minute. It steps forward from today to the first listed day and writes text such as
 * "Alarm in 2 days 3 hours 5 minutes " into mPendingTime, where getmPendingTime reads it. The
 * remaining fields are only stored and handed back by their accessors.
 */
package com.valneren.bibleapp.model;

import com.valneren.bibleapp.utils.ArrayListUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Alarm implements Serializable {

    private int mID;
    private String mTitle;
    /**
     * Weekday names, matched in updatePendingTime against full names in the default locale such as
     * "Monday"; an entry "Everyday" matches any day.
     */
    private String mDate;
    /**
     * Hour and minute split by a colon, the hour set as HOUR_OF_DAY, so "07:30" and "19:30"
     * differ; without a colon or with non-digits updatePendingTime throws.
     */
    private String mTime;
    private String mRingtone;
    private String mRepeat;
    private String mRepeatNo;
    private String mActive;

    /**
     * Not a constructor argument and not in toString; it stays empty until updatePendingTime or
     * setmPendingTime writes it.
     */
    private String mPendingTime = "";

    public Alarm() {
    }

    public Alarm(int mID, String mTitle, String mDate, String mTime, String mRingtone, String mRepeat, String mRepeatNo, String mActive) {
        this.mID = mID;
        this.mTitle = mTitle;
        this.mDate = mDate;
        this.mTime = mTime;
        this.mRingtone = mRingtone;
        this.mRepeat = mRepeat;
        this.mRepeatNo = mRepeatNo;
        this.mActive = mActive;
    }


    public Alarm(String mTitle, String mDate, String mTime, String mRingtone, String mRepeat, String mRepeatNo, String mActive) {
        this.mTitle = mTitle;
        this.mDate = mDate;
        this.mTime = mTime;
        this.mRingtone = mRingtone;
        this.mRepeat = mRepeat;
        this.mRepeatNo = mRepeatNo;
        this.mActive = mActive;
    }

    public String getmPendingTime() {
        return mPendingTime;
    }

    public void setmPendingTime(String mPendingTime) {
        this.mPendingTime = mPendingTime;
    }

    /**
     * The text is measured from the clock at the moment of the call. Example: on a Monday at 10:00
     * with mDate listing Wednesday and mTime "12:30", Monday and Tuesday miss and Wednesday
     * matches with day 2, while today's 12:30 lies 2.5 hours ahead, giving "Alarm in 2 days 2
     * hours 30 minutes ".
     */
    public void updatePendingTime() {

        ArrayList<String> listDays = ArrayListUtils.toArrayList(mDate);
        // Full weekday name in the default locale, so mDate entries must use the same language to
        // match.
        SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");

        Calendar cal_cur = Calendar.getInstance();
        String curText;
        boolean found = false;
        int day = 0,hour = 0, minute = 0;

        // Walks at most eight days starting today, so that today's weekday comes round again a week
        // later; day counts how many days ahead the first matching weekday is.
        for(int i=0;i<8;i++){
            curText = dayFormatter.format(cal_cur.getTime());

            if(listDays.contains(curText) || listDays.contains("Everyday")){

                String[] mTimeSplit = mTime.split(":");
                int mHour = Integer.parseInt(mTimeSplit[0]);
                int mMinute = Integer.parseInt(mTimeSplit[1]);

                // cal_reminder is today's date at the alarm time, whatever day cal_cur has
                // reached, so mills here is the gap to that time today and whole days are counted
                // in day; seconds and milliseconds come from the current time and cancel out.
                Calendar cal_now = Calendar.getInstance();
                Calendar cal_reminder = Calendar.getInstance();
                cal_reminder.set(Calendar.HOUR_OF_DAY,mHour);
                cal_reminder.set(Calendar.MINUTE,mMinute);

                long mills = (cal_reminder.getTimeInMillis()-cal_now.getTimeInMillis());

                // Integer division truncates: mills of 9,000,000 (2.5 hours) gives hour 2 and
                // minute 150 % 60 = 30.
                hour = (int)(mills / (1000 * 60 * 60));
                minute = (int)((mills / (1000*60)) % 60);

                if(mills>=0){
                    // on same day as it is today
                }else if(day == 0){
                    // Today's time has passed: the next ring is on a later matching day.
                    cal_cur.add(Calendar.DATE,+1);
                    day += 1;
                    continue;
                }else{
                    // The time of day has passed, so the gap is measured to tomorrow at that time;
                    // that day is taken off the days ahead by the following decrement.
                    cal_reminder.add(Calendar.DATE,+1);
                    // Example: now 10:00 on a Monday, mTime "08:00", every day listed; Monday
                    // matches but has passed, so day becomes 1, then Tuesday matches, the gap to
                    // tomorrow 08:00 is 22 hours and day drops back to 0, giving "Alarm in 22
                    // hours ".
                    mills = (cal_reminder.getTimeInMillis()-cal_now.getTimeInMillis());
                    hour = (int)(mills / (1000 * 60 * 60));
                    minute = (int)((mills / (1000*60)) % 60);
                    // With only Monday listed at 08:00 and now Monday 10:00, the eighth pass
                    // reaches next Monday with day 7, and the decrement leaves 6, so the text
                    // reads "Alarm in 6 days 22 hours ".
                    if(day>0){
                        day -= 1;
                    }

                }

                found = true;
                break;
            }

            cal_cur.add(Calendar.DATE,+1);
            day += 1;
        }

        String p = "Alarm in ";
        if(found){
            if(day>0){
                p += String.format("%d days ",day);
            }
            if(hour>0){
                p += String.format("%d hours ",hour);
            }
            if(minute>0){
                p += String.format("%d minutes ", minute);
            }
            // A gap under one minute truncates all three counts to zero, and the text is then
            // cleared.
            if(day == 0 && hour == 0 && minute == 0){
                p = "";
            }
        }

        setmPendingTime(p);
    }

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getRingtone() {
        return mRingtone;
    }

    public void setRingtone(String mRingtone) {
        this.mRingtone = mRingtone;
    }

    public String getRepeat() {
        return mRepeat;
    }

    public void setRepeat(String mRepeat) {
        this.mRepeat = mRepeat;
    }

    public String getRepeatNo() {
        return mRepeatNo;
    }

    public void setRepeatNo(String mRepeatNo) {
        this.mRepeatNo = mRepeatNo;
    }

    public String getActive() {
        return mActive;
    }

    public void setActive(String mActive) {
        this.mActive = mActive;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "mID=" + mID +
                ", mTitle='" + mTitle + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mTime='" + mTime + '\'' +
                ", mRingtone='" + mRingtone + '\'' +
                ", mRepeat='" + mRepeat + '\'' +
                ", mRepeatNo='" + mRepeatNo + '\'' +
                ", mActive='" + mActive + '\'' +
                '}';
    }
}
