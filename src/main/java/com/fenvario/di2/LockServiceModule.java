/*
 * Builds a new AlarmWakeLock around the Application passed to the constructor each time
 * providesLockService is called.
 */
package com.fenvario.di2;

import android.app.Application;

import com.fenvario.services.AlarmWakeLock;

public class LockServiceModule {
    private Application mApplication;

    public LockServiceModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    public AlarmWakeLock providesLockService() {
        return new AlarmWakeLock(mApplication);
    }
}
