/*
 * Dagger factory for EventBus: get() delegates to EventBusModule.provideBus and throws if the
 * module returns null.
 */
package com.fenvario.di2;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<EventBus> {
  private final EventBusModule module;

  public EventBusFactory(EventBusModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    // The factory does no caching, so each call yields the module's new EventBus.
    return Preconditions.checkNotNull(
        module.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(EventBusModule module) {
    return new EventBusFactory(module);
  }
}
