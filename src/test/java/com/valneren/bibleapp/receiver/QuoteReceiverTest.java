package com.valneren.bibleapp.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.access.QuoteAccess;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.model.Quote;
import com.valneren.bibleapp.service.QuoteNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class QuoteReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager manager;

    @Before
    public void addQuote() {
        MyApplication.sqLiteDatabase = null;
        MyApplication.getInstance().openDatabase(app);
        new QuoteAccess().insert(new Quote(0, "The Lord is my shepherd", "Psalm 23:1"));
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void serviceReceiverPostsTheQuoteAtEight() {
        // each MainActivity starts the running service again
        Robolectric.buildService(QuoteNotification.class).create().startCommand(0, 1).startCommand(0, 2);
        int registered = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered += w.broadcastReceiver instanceof QuoteReceiver && w.intentFilter.hasAction(Intent.ACTION_TIME_TICK) ? 1 : 0;
        }
        assertEquals(1, registered);
        Host.pinLocalTime(8, 0, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertQuotePosted();
    }

    @Test
    public void postsOnlyAtEightAndOpensTheDatabaseItself() {
        Host.pinLocalTime(8, 1, 0);
        new QuoteReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        MyApplication.getInstance().closeDatabase();
        // the minute's tick may come a few seconds into it
        Host.pinLocalTime(8, 0, 5);
        new QuoteReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertNotNull(MyApplication.sqLiteDatabase);
        assertQuotePosted();
    }

    private void assertQuotePosted() {
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Psalm 23:1", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The Lord is my shepherd", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
