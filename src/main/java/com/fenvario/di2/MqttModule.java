/*
 * Creates a new VehicleTracker, with no arguments, on each call.
 */
package com.fenvario.di2;

import com.fenvario.services.VehicleTracker;

public class MqttModule {

    VehicleTracker provideMqttWrapper() {
        return new VehicleTracker();
    }

}
