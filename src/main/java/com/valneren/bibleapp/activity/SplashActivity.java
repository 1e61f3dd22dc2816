/*
 * Shows no layout of its own and hands off to PermissionActivity. With a network it starts the
 * DownloadQuote service from a new thread and moves on at once; without one it waits 4000 ms on a
 * thread first.
 */
package com.valneren.bibleapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valneren.bibleapp.service.DownloadQuote;
import com.valneren.bibleapp.utils.NetworkConnectivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NetworkConnectivity.isNetworkAvailable(getApplicationContext())) {
            splashWork();
        } else {
            Thread timerTread = new Thread() {
                @Override
                public void run() {
                    try {
                        // If interrupted the wait ends early, and finally still moves on.
                        sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
                        // NEW_TASK allows starting from the application context, CLEAR_TOP drops
                        // activities above an existing PermissionActivity, and finish removes the
                        // splash from the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                }
            };
            timerTread.start();

        }
    }

    private void splashWork() {
        Thread timerTread = new Thread() {
            @Override
            public void run() {
                try {
                    // finally makes the hand-off happen even if startService throws.
                    startService(new Intent(SplashActivity.this, DownloadQuote.class));
                } finally {
                    Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timerTread.start();
    }


}
