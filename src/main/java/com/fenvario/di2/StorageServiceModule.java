/*
 * Builds a FavoritesHistoryStore over a private SharedPreferences file taken from the Application
 * argument of providesStorageService, not from the stored field.
 */
package com.fenvario.di2;

import android.app.Application;
import android.content.Context;

import com.fenvario.services.FavoritesHistoryStore;

public class StorageServiceModule {
    /**
     * Same name as in ApplicationModule, so favorites and settings use one preferences file.
     */
    private static final String SHARED_PREFERENCES = ".bussit";
    private static final String MIGRATED2 = "MIGRATED2";

    Application mApplication;

    public StorageServiceModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    FavoritesHistoryStore providesStorageService(Application application) {
        return new FavoritesHistoryStore(application.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE));
    }

}
