package com.valneren.bibleapp;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to its caller: it records startActivity and startService
 * without carrying them out, and its main looper's clock stands still. Here the clock follows real
 * time while the app's background work (Volley, AsyncTask, IntentService) runs.
 */
public final class Host {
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
            idle(10);
        }
    }

    /** Runs the main looper for about this many real milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> classOf(Intent intent) throws ClassNotFoundException {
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
        return controller.create().startCommand(0, 1).get();
    }
}
