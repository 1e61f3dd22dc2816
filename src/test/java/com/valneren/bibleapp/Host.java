package com.valneren.bibleapp;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.model.User;
import com.valneren.bibleapp.parse.SubmitUser;
import com.valneren.bibleapp.request.SimpleWebServiceMethod;
import com.valneren.malayalees.en.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to its caller: it records startActivity and startService
 * without carrying them out, and its main looper's clock stands still. Here the clock follows real
 * time while the app's background work (Volley, AsyncTask, IntentService) runs.
 */
public final class Host {
    /**
     * waitUntil gives up after 20 s of real time.
     */
    private static final long DEADLINE_MS = 20000;

    private Host() {
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + DEADLINE_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Short steps keep the check frequent without freezing the clock.
            idle(10);
        }
    }

    /** Runs the main looper for about this many real milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Runs at least once even for 0 ms. The clock moves 10 ms while the thread sleeps 10 ms,
        // so posted delays and background threads stay in step.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Whether a snackbar with this text is in the activity's window. */
    public static boolean showsSnackbar(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(View view, String text) {
        // Only the snackbar's own text view counts; other views with the same text are ignored.
        if (view instanceof TextView && view.getId() == R.id.snackbar_text) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The pager's page of this type once it has its rows, as the user sees it. */
    public static <T extends ListFragment> T listPage(FragmentActivity activity, Class<T> type) {
        final Fragment[] page = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A page counts only once its adapter is set. When several match, the last one in
                // the manager's list is used.
                if (type.isInstance(fragment) && ((ListFragment) fragment).getListAdapter() != null) {
                    page[0] = fragment;
                }
            }
            return page[0] != null;
        });
        return type.cast(page[0]);
    }

    /** Row i of a list page, made by its adapter from the app's row layout. */
    public static View row(ListFragment page, int i) {
        // No recycled view is passed, so each call inflates a fresh row.
        return page.getListAdapter().getView(i, null, page.getListView());
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> classOf(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly, or getComponent() is null and this
        // throws.
        return (Class<T>) Class.forName(intent.getComponent().getClassName());
    }

    /** Builds the activity the app last asked for, as Android would, or returns null. */
    public static Activity startNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(Host.<Activity>classOf(intent), intent).setup().get();
    }

    /** Creates and starts the service the app last asked for, or returns null. */
    public static Service startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        ServiceController<Service> controller = Robolectric.buildService(Host.<Service>classOf(intent), intent);
        // Starts with flags 0 and start id 1, as for a first start.
        return controller.create().startCommand(0, 1).get();
    }

    /**
     * Makes it h:m:s (and under 300 ms) local time now, through the default time zone's offset:
     * Calendar and the app read the real clock. Callers put the old default zone back.
     */
    public static void pinLocalTime(int h, int m, int s) {
        // Waits for the first 300 ms of a second, so the pinned second still holds for about 700
        // ms afterwards.
        while (System.currentTimeMillis() % 1000 >= 300) {
            Thread.yield();
        }
        long now = System.currentTimeMillis() / 1000 * 1000;
        long day = 86400000L;
        // The offset wanted, wrapped into one day. Example: UTC 15:20:07 and target 10:00:00 give
        // -5h20m07s, wrapped to 18h39m53s.
        long offset = Math.floorMod((h * 3600L + m * 60 + s) * 1000 - now, day);
        // Offsets over half a day are turned negative, so the zone stays within ±12 h and the date
        // shifts by the least amount.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** Runs one of the app's web calls and returns the server's answer. */
    public static String call(SimpleWebServiceMethod method) {
        final String[] answer = new String[1];
        final boolean[] done = new boolean[1];
        method.executeMethod(result -> {
            answer[0] = result;
            done[0] = true;
        });
        // The answer comes through the main looper, so it must be run while waiting.
        waitUntil("the server's answer", () -> done[0]);
        return answer[0];
    }

    /** Registers a new user through the app's SubmitUser and returns it as the server gave it. */
    public static User registerUser(String name, String password) {
        SubmitUser submit = new SubmitUser(Constants.WEB_SERVICE_URL_REGISTER_USER, "post");
        // A fresh address on each call so registering never collides with an earlier user.
        submit.setUser(new User(name, "u" + System.nanoTime() + "@test.org", "", password));
        return (User) submit.parseResponse(call(submit)).getObj()[0];
    }

    /**
     * The gallery and the crop screen: answers the app's Crop.pickImage with a PNG file, then its
     * crop request with a copy of that file at the output the app asked for.
     */
    public static void pickAndCropPicture(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first activity started for a result must be the pick; its answer is a file Uri to
        // the PNG.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must be a file Uri, since its path is used directly.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }
}
