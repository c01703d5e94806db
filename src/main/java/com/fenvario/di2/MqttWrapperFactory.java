/*
 * Dagger factory for VehicleTracker: get() delegates to MqttModule.provideMqttWrapper and throws
 * from checkNotNull if the module returns null.
 */
package com.fenvario.di2;

import com.fenvario.services.VehicleTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MqttWrapperFactory implements Factory<VehicleTracker> {
  private final MqttModule module;

  public MqttWrapperFactory(MqttModule module) {
    this.module = module;
  }

  @Override
  public VehicleTracker get() {
    // No caching happens here, so every get() yields a separate tracker.
    return Preconditions.checkNotNull(
        module.provideMqttWrapper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VehicleTracker> create(MqttModule module) {
    return new MqttWrapperFactory(module);
  }
}
