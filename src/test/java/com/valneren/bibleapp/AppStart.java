package com.valneren.bibleapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.valneren.bibleapp.activity.MainActivity;
import com.valneren.bibleapp.fragment.QuoteFragment;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the manifest's launcher activity as Android would, does the
 * host's part (builds each started activity and service, answers the permission request as a user
 * granting it) until MainActivity is on screen, then prints the tab titles and the Quotes rows and
 * writes a PNG of the screen. Not a test: the default test run skips it by its name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity's class is read from the manifest's launch intent, so this follows
        // whatever screen the app starts with.
        Activity screen = Robolectric.buildActivity(Host.<Activity>classOf(launch), launch).setup().get();
        // Stops after 60 s of real time even when MainActivity never appears.
        long deadline = System.currentTimeMillis() + 60000;
        while (!(screen instanceof MainActivity) && System.currentTimeMillis() < deadline) {
            runStartedServices();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // A screen that is already finishing keeps its last request, so it is not answered
            // again.
            if (request != null && !screen.isFinishing()) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array holds only 0, which is PackageManager.PERMISSION_GRANTED for
                // each permission.
                int[] granted = new int[request.requestedPermissions.length];
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Activity next = Host.startNextActivity();
            // When nothing new was started, the same screen stays and the loop waits another 20
            // ms.
            screen = next != null ? next : screen;
            Host.idle(20);
        }
        // Runs the services MainActivity itself started, so their work is done before the lists
        // are read.
        runStartedServices();

        TabLayout tabs = screen.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(' ').append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textTab)).getText());
        }
        System.out.println(titles);
        QuoteFragment quotes = Host.listPage((MainActivity) screen, QuoteFragment.class);
        System.out.println("Quotes: " + quotes.getListAdapter().getCount());
        for (int i = 0; i < quotes.getListAdapter().getCount(); i++) {
            View row = Host.row(quotes, i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.quote_text)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.quote_verse)).getText() + ")");
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must exist or the write fails.
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    /** Starts each service the app asked for and lets its download finish. */
    private static void runStartedServices() throws Exception {
        while (Host.startNextService() != null) {
            // Gives each service 1.5 s of real time for its background work before the next one is
            // started.
            Host.idle(1500);
        }
    }
}
