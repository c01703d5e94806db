package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash reporting: reports and messages go to the Android log only.
 */
public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
