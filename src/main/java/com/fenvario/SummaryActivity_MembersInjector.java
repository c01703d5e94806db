/*
 * Injects a SummaryActivity with location, journey planning, event bus, vehicle tracking, settings
 * and stop-marker dependencies. injectMembers first passes the location, journey planner and bus
 * providers to the LocationListenerActivityMembersInjector helpers. It then resolves the remaining
 * providers with get() into the activity's own fields. The bus and journey planner providers are
 * each used twice: once in a helper call and once for the activity's bus and journeyPlannerService
 * fields, which are assigned after the helper calls. The static injectors each set one field,
 * without a null check.
 */
package com.fenvario;

import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import com.fenvario.services.StopMarkerManager;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.LocationListenerActivityMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class SummaryActivity_MembersInjector implements MembersInjector<SummaryActivity> {
  private final Provider<LocationService> locationServiceProvider;

  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  /**
   * The field names differ from the types they carry: mqttWrapperProvider supplies a
   * VehicleTracker and nearbyStopsWrapperProvider a StopMarkerManager, which go into the activity
   * fields mqttWrapper and nearbyStopsWrapper.
   */
  private final Provider<VehicleTracker> mqttWrapperProvider;

  private final Provider<AppSettings> settingsServiceProvider;

  private final Provider<StopMarkerManager> nearbyStopsWrapperProvider;

  public SummaryActivity_MembersInjector(Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<VehicleTracker> mqttWrapperProvider,
      Provider<AppSettings> settingsServiceProvider,
      Provider<StopMarkerManager> nearbyStopsWrapperProvider) {
    this.locationServiceProvider = locationServiceProvider;
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
    this.mqttWrapperProvider = mqttWrapperProvider;
    this.settingsServiceProvider = settingsServiceProvider;
    this.nearbyStopsWrapperProvider = nearbyStopsWrapperProvider;
  }

  public static MembersInjector<SummaryActivity> create(
      Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<VehicleTracker> mqttWrapperProvider, Provider<AppSettings> settingsServiceProvider,
      Provider<StopMarkerManager> nearbyStopsWrapperProvider) {
    return new SummaryActivity_MembersInjector(locationServiceProvider,
        journeyPlannerServiceProvider, busProvider, mqttWrapperProvider, settingsServiceProvider,
        nearbyStopsWrapperProvider);
  }

  @Override
  public void injectMembers(SummaryActivity instance) {
    if (instance == null) {
      // The check comes before every helper call and every get(), so a null activity leaves every
      // provider untouched.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Like the other activities that use these helpers, this passes the providers themselves; two
    // of the three providers are resolved again in the steps below.
    LocationListenerActivityMembersInjector.injectLocationService(instance, locationServiceProvider);
    LocationListenerActivityMembersInjector.injectJourneyPlannerService(instance, journeyPlannerServiceProvider);
    LocationListenerActivityMembersInjector.injectBus(instance, busProvider);
    // The vehicle tracker is resolved first among the activity's own fields, so if it throws, bus,
    // journeyPlannerService, settingsService and nearbyStopsWrapper all stay unset.
    instance.mqttWrapper = mqttWrapperProvider.get();
    // This is a second get() on busProvider and then on journeyPlannerServiceProvider. With an
    // unscoped binding each get() can return a distinct object, and with a scoped binding it
    // returns the same instance.
    instance.bus = busProvider.get();
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    instance.settingsService = settingsServiceProvider.get();
    instance.nearbyStopsWrapper = nearbyStopsWrapperProvider.get();
  }

  public static void injectMqttWrapper(SummaryActivity instance,
      Provider<VehicleTracker> mqttWrapperProvider) {
    instance.mqttWrapper = mqttWrapperProvider.get();
  }

  public static void injectBus(SummaryActivity instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  /**
   * Writes only the activity's journeyPlannerService field and does not call the helper in
   * LocationListenerActivityMembersInjector.
   */
  public static void injectJourneyPlannerService(SummaryActivity instance,
      Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  public static void injectSettingsService(SummaryActivity instance,
      Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }

  /**
   * Resolves the StopMarkerManager on each call, so repeated calls may replace the field with a
   * new object when the binding is unscoped.
   */
  public static void injectNearbyStopsWrapper(SummaryActivity instance,
      Provider<StopMarkerManager> nearbyStopsWrapperProvider) {
    instance.nearbyStopsWrapper = nearbyStopsWrapperProvider.get();
  }
}
