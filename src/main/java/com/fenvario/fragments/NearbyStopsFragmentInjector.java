/*
 * Fills the journey-planner, event-bus and location fields of a NearbyStopsFragment. The three
 * providers come in through create or the constructor and stay fixed for the injector's life. Each
 * injectMembers call asks all three for a value in that order and writes the values straight into
 * the fragment. The static methods set one field at a time from a provider passed in and leave the
 * other two fields as they are.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class NearbyStopsFragmentInjector implements MembersInjector<NearbyStopsFragment> {
  /**
   * Asked anew on every injectMembers call, so the binding behind it decides whether fragments
   * share one instance.
   */
  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<LocationService> locationServiceProvider;

  public NearbyStopsFragmentInjector(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  public static MembersInjector<NearbyStopsFragment> create(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    // Does the same as the constructor, with the arguments in the same order.
    return new NearbyStopsFragmentInjector(
        journeyPlannerServiceProvider, busProvider, locationServiceProvider);
  }

  @Override
  public void injectMembers(NearbyStopsFragment instance) {
    // Null fails here, before any of the three providers is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in field order; a provider that throws leaves earlier fields updated and
    // later ones untouched.
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    instance.bus = busProvider.get();
    instance.locationService = locationServiceProvider.get();
  }

  public static void injectJourneyPlannerService(
      NearbyStopsFragment instance, Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  public static void injectBus(NearbyStopsFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  /**
   * There is no null check here, so a null instance throws NullPointerException once get has
   * returned.
   */
  public static void injectLocationService(
      NearbyStopsFragment instance, Provider<LocationService> locationServiceProvider) {
    instance.locationService = locationServiceProvider.get();
  }
}
