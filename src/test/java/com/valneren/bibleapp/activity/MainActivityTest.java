package com.valneren.bibleapp.activity;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Quotes", "Alarm", "Prayer", "About"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textTab)).getText().toString());
        }
    }
}
