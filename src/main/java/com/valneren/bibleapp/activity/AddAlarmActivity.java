/*
 * Builds a new alarm from a form, stores it in the alarm table and schedules its first firing.
 * onCreate wires the views and fills the day list with one check box per weekday plus an Everyday
 * box. Tapping the ringtone text opens the system ringtone picker, whose answer comes back through
 * onActivityResult into the ringtone field. saveAlarm reads and checks the inputs, inserts the row
 * through AlarmAccess, and hands the row id and the next matching time of day to AlarmReceiver.
 * Saving, the up arrow and back all end in finishActivity, which restarts MainActivity on the
 * caller's page.
 */
package com.valneren.bibleapp.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.bibleapp.receiver.AlarmReceiver;
import com.valneren.malayalees.en.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Takes a new alarm's title, days, time, ringtone and snooze, saves it and schedules it.
 */
public class AddAlarmActivity extends AppCompatActivity {
    /**
     * Key of the page index that this screen receives and passes back to MainActivity in
     * finishActivity.
     */
    private static final String INTENT_EXTRA_PAGER = "pager";
    /**
     * Label of the last day box; when it is checked, saveAlarm drops any single days checked with
     * it.
     */
    private static final String EVERYDAY = "Everyday";
    /**
     * Request code that lets onActivityResult recognise the ringtone picker's answer.
     */
    private static final int REQUEST_RINGTONE = 1;

    private EditText titleInput;
    private EditText repeatNoInput;
    private TimePicker timePicker;
    private Switch snoozeSwitch;
    private TextView ringtoneText;
    /**
     * Filled in display order in onCreate, Sunday to Saturday and then Everyday; saveAlarm reads
     * the checked boxes in this order.
     */
    private final List<CheckBox> dayBoxes = new ArrayList<>();
    /**
     * Starts as the system default alarm sound, so an alarm saved without opening the picker still
     * has a ringtone URI.
     */
    private Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleInput = (EditText) findViewById(R.id.alarm_title_input);
        repeatNoInput = (EditText) findViewById(R.id.repeat_no_input);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        // The 24-hour view matches the HH:mm string that saveAlarm stores.
        timePicker.setIs24HourView(true);
        snoozeSwitch = (Switch) findViewById(R.id.snooze_switch);
        ringtoneText = (TextView) findViewById(R.id.ringtone_text);

        // Weekday names in the default locale, the form Alarm.updatePendingTime matches.
        LinearLayout daysContainer = (LinearLayout) findViewById(R.id.days_container);
        // Index 0 of getWeekdays is not a weekday and Sunday sits at Calendar.SUNDAY, so the loop
        // from SUNDAY to SATURDAY takes exactly the seven names.
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            addDayBox(daysContainer, weekdays[i]);
        }
        addDayBox(daysContainer, EVERYDAY);

        showRingtone();
        ringtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                // Passing the current URI lets the picker mark the sound that is already chosen.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtone);
                startActivityForResult(intent, REQUEST_RINGTONE);
            }
        });
        findViewById(R.id.save_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
    }

    private void addDayBox(LinearLayout container, String day) {
        CheckBox box = new CheckBox(this);
        box.setText(day);
        container.addView(box);
        dayBoxes.add(box);
    }

    private void showRingtone() {
        // getRingtone can return null for a URI it can't resolve; the label then falls back to the
        // raw URI string.
        Ringtone tone = RingtoneManager.getRingtone(this, ringtone);
        ringtoneText.setText("Ringtone: " + (tone != null ? tone.getTitle(this) : ringtone.toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request leaves the current ringtone as it was.
        if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick is ignored, so the previous ringtone stays.
            if (picked != null) {
                ringtone = picked;
                showRingtone();
            }
        }
    }

    private void saveAlarm() {
        String title = titleInput.getText().toString().trim();
        List<String> days = new ArrayList<>();
        for (CheckBox box : dayBoxes) {
            if (box.isChecked()) {
                days.add(box.getText().toString());
            }
        }
        // If Everyday is checked along with single days, only Everyday is kept; for example
        // Monday, Friday and Everyday are saved as "Everyday".
        if (days.contains(EVERYDAY)) {
            days.clear();
            days.add(EVERYDAY);
        }
        String repeatNo = repeatNoInput.getText().toString().trim();
        // Snooze minutes are needed only when snooze is on; with snooze off an empty field is
        // allowed and is stored as "0".
        if (title.isEmpty() || days.isEmpty() || (snoozeSwitch.isChecked() && repeatNo.isEmpty())) {
            Toast.makeText(getApplicationContext(), "Enter a title, the days and the snooze minutes", Toast.LENGTH_LONG).show();
            return;
        }

        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // Everything is stored as text: days joined with commas, e.g. "Monday,Friday"; the time
        // zero-padded, so 7 and 5 give "07:05" (Locale.US keeps the digits ASCII); snooze as
        // "true" or "false".
        Alarm alarm = new Alarm(title, TextUtils.join(",", days), String.format(Locale.US, "%02d:%02d", hour, minute),
                ringtone.toString(), String.valueOf(snoozeSwitch.isChecked()), repeatNo.isEmpty() ? "0" : repeatNo, "true");
        // The shared database handle is opened here when it is still null, before AlarmAccess
        // inserts.
        if (MyApplication.sqLiteDatabase == null)
            MyApplication.getInstance().openDatabase(this);
        // The returned row id, cast to int, is also the id that AlarmReceiver gets for this alarm.
        int id = (int) new AlarmAccess().insert(alarm);

        // The next time of day at hour:minute; AlarmReceiver checks the weekday when it fires.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Once today's hour:minute has passed, the first firing moves to tomorrow. At 14:30 an
        // alarm for 09:00 is set for 09:00 the next day, one for 18:00 stays today, and one for
        // 14:30 also moves, because 14:30:00.000 is already before the current time.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        new AlarmReceiver().setAlarm(this, calendar, id);
        Toast.makeText(getApplicationContext(), "Alarm saved", Toast.LENGTH_SHORT).show();
        finishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Back to MainActivity on the page this screen was opened from.
     */
    private void finishActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Defaults to page 1 when the caller gave no page.
        intent.putExtra(INTENT_EXTRA_PAGER, getIntent().getIntExtra(INTENT_EXTRA_PAGER, 1));
        startActivity(intent);
        finish();
        // Called after finish so that the closing screen uses these animations.
        overridePendingTransition(R.anim.left_enter, R.anim.right_out);
    }
}
