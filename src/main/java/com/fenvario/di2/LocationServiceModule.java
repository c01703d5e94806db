/*
 * Creates a new LocationService, built with no arguments, each time providesLocationService is
 * called.
 */
package com.fenvario.di2;

import android.app.Application;

import com.fenvario.services.LocationService;

public class LocationServiceModule {
    Application mApplication;

    public LocationServiceModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    LocationService providesLocationService() {
        return new LocationService();
    }

}
