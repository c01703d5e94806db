/*
 * Builds the dependency component once at application start, from one module per service:
 * location, network, event bus, settings, storage, ads, MQTT and wake lock. It hands the component
 * out through getJourneyPlannerComponent, and each activity and fragment calls inject on it.
 */
package com.fenvario;

import android.app.Application;

import com.fenvario.di.AppComponent;
import com.fenvario.di.AppComponentImpl;
import com.fenvario.di2.AdServiceModule;
import com.fenvario.di2.ApplicationModule;
import com.fenvario.di2.EventBusModule;
import com.fenvario.di2.LocationServiceModule;
import com.fenvario.di2.LockServiceModule;
import com.fenvario.di2.MqttModule;
import com.fenvario.di2.NetworkModule;
import com.fenvario.di2.StorageServiceModule;

/**
 * Builds the one component that injects every screen of the app.
 */
public class BussitApplication extends Application {

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity's onCreate, so the component is already
        // set when screens ask for it. Modules given this get the application context.
        component = AppComponentImpl.builder()
                .locationModule(new LocationServiceModule(this))
                .journeyPlannerModule(new NetworkModule(this))
                .busModule(new EventBusModule())
                .settingsModule(new ApplicationModule(this))
                .storageModule(new StorageServiceModule(this))
                .adModule(new AdServiceModule())
                .mqttModule(new MqttModule())
                .alarmModule(new LockServiceModule(this))
                .build();
    }

    public AppComponent getJourneyPlannerComponent() {
        return component;
    }
}
