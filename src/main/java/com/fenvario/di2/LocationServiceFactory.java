/*
 * Dagger factory for LocationService that delegates get() to
 * LocationServiceModule.providesLocationService and throws if the module returns null.
 */
package com.fenvario.di2;

import com.fenvario.services.LocationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationServiceFactory implements Factory<LocationService> {
  private final LocationServiceModule module;

  public LocationServiceFactory(LocationServiceModule module) {
    this.module = module;
  }

  @Override
  public LocationService get() {
    // No provider is consulted because the module call takes no arguments.
    return Preconditions.checkNotNull(
        module.providesLocationService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationService> create(LocationServiceModule module) {
    return new LocationServiceFactory(module);
  }
}
