/*
 * Animates a ProcessButton from 0 to 100 in ten steps, one every 150 ms, so a run lasts about 1.5
 * seconds before the listener is told once.
 */
package com.valneren.bibleapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.dd.processbutton.ProcessButton;

/**
 * Raises a process button's progress by 10 every 150 ms on the main thread; at 100 it calls
 * the listener.
 */
public class ProgressGenerator {

    public interface OnCompleteListener {
        void onComplete();
    }

    private static final int STEP = 10;
    private static final long DELAY_MS = 150;

    private final OnCompleteListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress of the current run; start resets it to 0.
     */
    private int mProgress;

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {
        mProgress = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgress += STEP;
                button.setProgress(mProgress);
                if (mProgress < 100) {
                    // Reposts this same runnable, so the chain stops by itself once progress
                    // reaches 100.
                    mHandler.postDelayed(this, DELAY_MS);
                } else {
                    // Runs on the main looper, so the listener may touch views directly.
                    mListener.onComplete();
                }
            }
        }, DELAY_MS);
    }
}
