/*
 * Dagger members injector that fills the locationService, journeyPlannerService and bus fields of
 * a LocationListenerActivity from three providers. create builds the injector, injectMembers sets
 * all three fields on each call, and the static inject methods set one field each.
 */
package com.fenvario.utils;

import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class LocationListenerActivityMembersInjector implements MembersInjector<LocationListenerActivity> {
  /**
   * get() is called on every injection, so whether instances are shared depends on each provider's
   * scope.
   */
  private final Provider<LocationService> locationServiceProvider;
  private final Provider<DigitransitService> journeyPlannerServiceProvider;
  private final Provider<EventBus> busProvider;

  public LocationListenerActivityMembersInjector(
      Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    this.locationServiceProvider = locationServiceProvider;
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<LocationListenerActivity> create(
      Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    return new LocationListenerActivityMembersInjector(locationServiceProvider, journeyPlannerServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(LocationListenerActivity instance) {
    // A null instance fails at once with a NullPointerException instead of failing midway through
    // the field writes.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These writes must finish before the activity uses the services or the bus; the activity
    // calls inject in onCreate.
    instance.locationService = locationServiceProvider.get();
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    instance.bus = busProvider.get();
    
  }

  /**
   * Static per-field variants take the provider at call time and call get() once for that field.
   */
  public static void injectLocationService(LocationListenerActivity instance,
      Provider<LocationService> locationServiceProvider) {
    instance.locationService = locationServiceProvider.get();
  }

  public static void injectJourneyPlannerService(LocationListenerActivity instance,
      Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  public static void injectBus(LocationListenerActivity instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
