/*
 * Creates a new, separate EventBus on every call to provideBus.
 */
package com.fenvario.di2;

import org.greenrobot.eventbus.EventBus;

public class EventBusModule {

    EventBus provideBus() {
        return new EventBus();
    }
}
