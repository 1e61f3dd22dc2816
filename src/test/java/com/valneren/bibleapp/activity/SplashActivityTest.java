/*
 * Checks the start-up screens: SplashActivity starts the DownloadQuote service only while a
 * network is active and then moves on to PermissionActivity, which asks for storage access when it
 * lacks it and opens MainActivity whatever the answer. Each test reads the next started service or
 * activity from Robolectric's shadows once the activity under test is finishing.
 */
package com.valneren.bibleapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.service.DownloadQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {
    /**
     * The Robolectric application whose shadow records started services and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onlineStartsTheQuoteDownloadThenThePermissionScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing marks that the next screen has been started, so the test waits for it before
        // reading the started intents.
        Host.waitUntil("the next screen", splash::isFinishing);
        assertEquals(DownloadQuote.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PermissionActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void offlineOpensThePermissionScreenWithoutDownloading() {
        // Clearing the active network info is how the activity is made to see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitUntil("the next screen", splash::isFinishing);
        // Not only another class: no service was started at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PermissionActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void asksForStorageOnceThenOpensMainWhateverTheAnswer() {
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Both storage permissions are asked for in a single request, read before write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Answering with two denials still finishes the screen and opens MainActivity.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(asking.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(asking));

        // Once both are granted, a new instance requests nothing and goes straight to
        // MainActivity.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), nextActivity(granted));
    }
}
