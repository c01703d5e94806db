/*
 * Dagger factory for StopMarkerManager: get() obtains a DigitransitService from its provider and
 * passes it to NetworkModule.providesNearbyStopsWrapper, rejecting a null result.
 */
package com.fenvario.di2;

import com.fenvario.services.DigitransitService;
import com.fenvario.services.StopMarkerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NearbyStopsWrapperFactory implements Factory<StopMarkerManager> {
  private final NetworkModule module;
  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  public NearbyStopsWrapperFactory(
      NetworkModule module, Provider<DigitransitService> journeyPlannerServiceProvider) {
    this.module = module;
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
  }

  @Override
  public StopMarkerManager get() {
    // The service is fetched on each call, so the new manager wraps whatever instance the provider
    // returns at that moment, and checkNotNull throws with the given message if the module returns
    // null.
    return Preconditions.checkNotNull(
        module.providesNearbyStopsWrapper(
            journeyPlannerServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StopMarkerManager> create(
      NetworkModule module, Provider<DigitransitService> journeyPlannerServiceProvider) {
    return new NearbyStopsWrapperFactory(module, journeyPlannerServiceProvider);
  }
}
