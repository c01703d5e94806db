/*
 * Holds the Application given at construction and builds AppSettings over a private
 * SharedPreferences file named by SHARED_PREFERENCES.
 */
package com.fenvario.di2;

import android.app.Application;
import android.content.Context;

import com.fenvario.services.AppSettings;

public class ApplicationModule {
    private static final String SHARED_PREFERENCES = ".bussit";
    Application mApplication;

    public ApplicationModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    Application providesApplication() {
        return mApplication;
    }


    AppSettings providesSettingsService(Application application) {
        // Each call makes a new AppSettings over the same file name that StorageServiceModule
        // uses.
        return new AppSettings(application.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE));
    }

}
