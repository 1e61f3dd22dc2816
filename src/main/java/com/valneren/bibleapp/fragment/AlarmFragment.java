/*
 * Lists the saved alarms ordered by id. Each onResume reads the whole table again through
 * AlarmAccess and sets a fresh adapter, so an alarm added on AddAlarmActivity appears when the
 * page returns. For each row the adapter recomputes the alarm's time left before filling in title,
 * time, days and time left.
 */
package com.valneren.bibleapp.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneren.bibleapp.access.AlarmAccess;
import com.valneren.bibleapp.model.Alarm;
import com.valneren.malayalees.en.R;

import java.util.List;

/**
 * Lists the alarm table with each alarm's time left, read again each time the page is shown.
 */
public class AlarmFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // selectAll returns an untyped list that is cast raw to List<Alarm>; if its items are not
        // Alarm objects, getItem in getView throws.
        List<Alarm> alarms = (List) new AlarmAccess().selectAll(AlarmAccess.KEY_ID);
        setListAdapter(new ArrayAdapter<Alarm>(getActivity(), R.layout.item_alarm, R.id.alarm_item_title, alarms) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates item_alarm and puts the item's toString into the title
                // view, which the lines below overwrite.
                View view = super.getView(position, convertView, parent);
                Alarm alarm = getItem(position);
                // Run at each bind, so the time left is current when the row is drawn, not when
                // the list was read.
                alarm.updatePendingTime();
                ((TextView) view.findViewById(R.id.alarm_item_title)).setText(alarm.getTitle());
                ((TextView) view.findViewById(R.id.alarm_item_time)).setText(alarm.getTime());
                ((TextView) view.findViewById(R.id.alarm_item_days)).setText(alarm.getDate());
                ((TextView) view.findViewById(R.id.alarm_item_pending)).setText(alarm.getmPendingTime());
                return view;
            }
        });
    }
}
