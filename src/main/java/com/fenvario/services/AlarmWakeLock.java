package com.fenvario.services;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.google.firebase.crash.FirebaseCrash;

/**
 * Keeps the CPU running through a partial wake lock.
 */
public class AlarmWakeLock {

    private static final String NAME = "com.bussit.Alarm";

    /**
     * Static, so all instances share one lock. It is made once and acquired on every lock() call;
     * it counts references, so each release() undoes one lock().
     */
    private volatile static PowerManager.WakeLock lockStatic = null;
    private Application mApplication;

    public AlarmWakeLock(Application mApplication) {
        this.mApplication = mApplication;
    }

    public synchronized void lock() {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) mApplication.getSystemService(Context.POWER_SERVICE);

            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            lockStatic.setReferenceCounted(true);
        }
        // The timeout is 600000 ms, i.e. 10 minutes, after which the system releases the lock.
        lockStatic.acquire(600000);
    }

    public synchronized void release() {
        try {
            if (lockStatic != null) {
                // Releasing more often than acquired throws at runtime; such errors are reported
                // and swallowed.
                lockStatic.release();
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

    }
}
