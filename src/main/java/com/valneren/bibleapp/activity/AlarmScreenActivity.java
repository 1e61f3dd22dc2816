/*
 * Reads an Alarm from the launching intent's ALARM_INFO extra, along with the id of the snooze
 * that fired it. It shows the title and time, plays the alarm's ringtone and animates two buttons.
 * Snooze cancels the current snooze through AlarmReceiver and schedules another one repeat_no
 * minutes later. Dismiss only cancels the current snooze. Both paths stop the ringtone, bring
 * MainActivity forward and finish. The fields are filled in onCreate and read later by the click
 * listeners, and onDestroy stops the ringtone that playRingtone stored.
 */
package com.valneren.bibleapp.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneren.bibleapp.model.Alarm;
import com.valneren.bibleapp.receiver.AlarmReceiver;
import com.valneren.malayalees.en.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Full-screen activity shown when an alarm fires; plays the ringtone and
 * lets the user snooze or dismiss the alarm.
 */
public class AlarmScreenActivity extends AppCompatActivity {
    /**
     * Intent extra key under which the launcher puts the Serializable Alarm.
     */
    public static final String ALARM_INFO = "alarm_info";
    private Uri mRingtone;
    private String mTitle,mRepeatNo;
    /**
     * Id of the snooze that started this screen, or AlarmReceiver.defaultSnoozeID when the intent
     * has no such extra.
     */
    private int mSnoozeID;
    private Ringtone ringtone;
    private View mContentView;
    private String mRepeat;
    private int ID;
    private Alarm alarm;
    /**
     * One minute in milliseconds, used to turn repeat_no minutes into a delay.
     */
    private static final long milMinute = 60000L;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_screen);

        mContentView = findViewById(R.id.fullscreen_content);
        final RippleBackground rippleAlarm = (RippleBackground) findViewById(R.id.content_alarm);
        final RippleBackground rippleSnooze = (RippleBackground) findViewById(R.id.content_snooze);

        ImageView imageAlarm = (ImageView) findViewById(R.id.centerImageAlarm);
        ImageView imageSnooze = (ImageView) findViewById(R.id.centerImageSnooze);
        TextView titleText = (TextView) findViewById(R.id.alarm_title);
        // Wake the screen and show over the lock screen
        Window window =this.getWindow();
        // Together these flags dismiss the keyguard, show the window above the lock screen and
        // turn the screen on, so the alarm is visible on a locked or sleeping device.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // retrieveExtra returns a copy of the alarm or null; when it is null, the title, ringtone,
        // repeat and id fields keep their defaults.
        alarm = retrieveExtra(getIntent());
        mSnoozeID = getIntent().getIntExtra(AlarmReceiver.SNOOZE_ALARM_ID,AlarmReceiver.defaultSnoozeID);
        if (alarm != null){
            // The label has two lines, e.g. title "Prayer" and time "06:30" display as "Prayer"
            // above "06:30".
            mTitle = alarm.getTitle()+"\n"+ alarm.getTime();
            mRingtone = Uri.parse(alarm.getRingtone());
            mRepeatNo = alarm.getRepeatNo();
            ID = alarm.getID();
            mRepeat = alarm.getRepeat();
            Log.d("receive",mRepeat);
        }
        titleText.setText(mTitle);
        rippleSnooze.startRippleAnimation();
        rippleAlarm.startRippleAnimation();
        // A repeat value of "false" means the alarm has no snooze. The snooze button is hidden,
        // and the dismiss button's end alignment is replaced by centering at the bottom of the
        // parent.
        if (mRepeat.equals("false")){
            rippleSnooze.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) rippleAlarm.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rippleAlarm.setLayoutParams(lp);

        }

        playRingtone();

         imageSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rippleSnooze.stopRippleAnimation();
                stopRingtone();
                // repeat_no must parse as an integer number of minutes; e.g. "5" gives 5 × 60000 =
                // 300000 ms, and multiplying by the long constant keeps the result a long.
                Long mRepeatTime = Integer.parseInt(mRepeatNo) * milMinute;
                Log.e("Receive",mRepeatNo+"/ "+mRepeatTime);
                // Each snooze uses an id one above the one received, so chained snoozes get
                // distinct ids; the snooze this ring came from, if any, ends.
                new AlarmReceiver().cancelAlarm(getApplicationContext(),mSnoozeID);
                // The delay and the alarm's database id go to AlarmReceiver; e.g. with snooze id
                // 3, snooze 3 is cancelled and snooze 4 is scheduled.
                new AlarmReceiver().setRepeatSnoozeAlarm(getApplicationContext(),ID ,mRepeatTime ,mSnoozeID+1);
                Intent intent = new Intent(AlarmScreenActivity.this,MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and removes activities
                // above it, and NEW_TASK lets it start in a task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AlarmScreenActivity.this.startActivity(intent);
                finish();
            }
        });

         imageAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing cancels the snooze this ring came from, if any, before leaving the
                // screen; the alarm stays scheduled for its next day.
                new AlarmReceiver().cancelAlarm(getApplicationContext(),mSnoozeID);
                rippleAlarm.stopRippleAnimation();
                stopRingtone();
                Intent intent = new Intent(AlarmScreenActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AlarmScreenActivity.this.startActivity(intent);
                finish();
            }
        });

    }


    private void playRingtone(){
        // The ringtone is resolved from the URI string stored on the alarm, and the instance is
        // kept in a field so stopRingtone can stop this same ringtone later.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(),mRingtone);
        ringtone.play();
    }

    private void  stopRingtone(){
        // This runs after playRingtone has set the field in onCreate, both from a button handler
        // and again from onDestroy.
        ringtone.stop();
    }

    @Override
    protected void onDestroy() {
        // Leaving with back, or any other way, silences the alarm too.
        stopRingtone();
        super.onDestroy();
    }


    private Alarm retrieveExtra(Intent data){
        // Reading the extra and logging it throws a NullPointerException when the extra is absent;
        // the catch turns that into a null result.
        Alarm dataAlarm = null;
        try{
            Alarm alarmItem = (Alarm)data.getSerializableExtra(ALARM_INFO);
            Log.d("ALarm",alarmItem.toString());
            // Every field is copied into a new Alarm, so the activity works on its own instance
            // rather than the deserialized one.
            dataAlarm = new Alarm();
            dataAlarm.setID(alarmItem.getID());
            dataAlarm.setTitle(alarmItem.getTitle());
            dataAlarm.setDate(alarmItem.getDate());
            dataAlarm.setTime(alarmItem.getTime());
            dataAlarm.setRingtone(alarmItem.getRingtone());
            dataAlarm.setRepeat(alarmItem.getRepeat());
            dataAlarm.setRepeatNo(alarmItem.getRepeatNo());
            dataAlarm.setActive(alarmItem.getActive());
        }catch(NullPointerException ex){
            ex.printStackTrace();
            dataAlarm = null;
        }
        return dataAlarm;
    }

}
