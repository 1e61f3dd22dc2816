package com.valneren.bibleapp.imageutils;

import android.os.StrictMode;

public class Utils {

    /**
     * Detects everything but only logs it, since the app does disk work on the main thread.
     */
    public static void enableStrictMode() {
        // The thread policy applies to the calling thread only, so this is meant for the main
        // thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        // The VM policy covers the whole process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }
}
