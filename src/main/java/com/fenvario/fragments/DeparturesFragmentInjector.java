/*
 * Fills the four service fields of a DeparturesFragment from Dagger providers: the journey-planner
 * service, the settings service, the event bus and the location service. A caller builds the
 * injector once through create or the constructor, keeping one Provider per field. It then passes
 * each fragment to injectMembers, which asks every provider for a value and writes it straight
 * into the fragment's fields. The static inject methods set a single field from a provider given
 * at the call, without building an injector.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class DeparturesFragmentInjector implements MembersInjector<DeparturesFragment> {
  /**
   * The providers are kept for the injector's life and get is called again on every injectMembers,
   * so whether fragments share an instance depends on the binding behind each provider.
   */
  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<AppSettings> settingsServiceProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<LocationService> locationServiceProvider;

  public DeparturesFragmentInjector(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<AppSettings> settingsServiceProvider,
      Provider<EventBus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.settingsServiceProvider = settingsServiceProvider;
    this.busProvider = busProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  public static MembersInjector<DeparturesFragment> create(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<AppSettings> settingsServiceProvider,
      Provider<EventBus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    // Does the same as calling the constructor; the return type is the MembersInjector interface.
    return new DeparturesFragmentInjector(
        journeyPlannerServiceProvider,
        settingsServiceProvider,
        busProvider,
        locationServiceProvider);
  }

  @Override
  public void injectMembers(DeparturesFragment instance) {
    // Null is rejected before any provider is asked, so a null fragment triggers no get call and
    // fails with a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if a later provider throws, the fields already written
    // keep their new values and the rest stay as they were.
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    instance.settingsService = settingsServiceProvider.get();
    instance.bus = busProvider.get();
    instance.locationService = locationServiceProvider.get();
  }

  /**
   * No null check here: Java evaluates the provider's get before the null instance makes the field
   * write throw NullPointerException.
   */
  public static void injectJourneyPlannerService(
      DeparturesFragment instance, Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  public static void injectSettingsService(
      DeparturesFragment instance, Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }

  public static void injectBus(DeparturesFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  public static void injectLocationService(
      DeparturesFragment instance, Provider<LocationService> locationServiceProvider) {
    instance.locationService = locationServiceProvider.get();
  }
}
