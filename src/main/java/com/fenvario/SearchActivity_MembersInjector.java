/*
 * Injects a SearchActivity with six dependencies. The location service, journey planner and event
 * bus providers are passed unresolved to the static helpers in
 * LocationListenerActivityMembersInjector. The settings, favorites-history storage and ads helper
 * are resolved with get() and written to the activity's own fields. Within injectMembers the three
 * helper calls always run first, followed by settings, storage and ads in that order. The static
 * injectors cover only the three fields this class writes itself, and none of them checks for
 * null.
 */
package com.fenvario;

import com.fenvario.services.AdsHelper;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.LocationService;
import com.fenvario.utils.LocationListenerActivityMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<LocationService> locationServiceProvider;

  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<AppSettings> settingsServiceProvider;

  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  /**
   * The injector holds one provider per dependency, and none is resolved until injection, so
   * building the injector creates no service.
   */
  private final Provider<AdsHelper> adServiceProvider;

  public SearchActivity_MembersInjector(Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<AppSettings> settingsServiceProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<AdsHelper> adServiceProvider) {
    this.locationServiceProvider = locationServiceProvider;
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
    this.settingsServiceProvider = settingsServiceProvider;
    this.storageServiceProvider = storageServiceProvider;
    this.adServiceProvider = adServiceProvider;
  }

  public static MembersInjector<SearchActivity> create(
      Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<AppSettings> settingsServiceProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<AdsHelper> adServiceProvider) {
    return new SearchActivity_MembersInjector(locationServiceProvider, journeyPlannerServiceProvider, busProvider, settingsServiceProvider, storageServiceProvider, adServiceProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider itself, not a resolved object.
    LocationListenerActivityMembersInjector.injectLocationService(instance, locationServiceProvider);
    LocationListenerActivityMembersInjector.injectJourneyPlannerService(instance, journeyPlannerServiceProvider);
    LocationListenerActivityMembersInjector.injectBus(instance, busProvider);
    // These three fields are resolved here, one get() per field, after the helper calls; if any
    // get() throws, the fields assigned after it stay unset.
    instance.settingsService = settingsServiceProvider.get();
    instance.storageService = storageServiceProvider.get();
    instance.adService = adServiceProvider.get();
  }

  public static void injectSettingsService(SearchActivity instance,
      Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }

  /**
   * Writes only storageService and calls get() on each use, so whether the store is shared follows
   * from the binding's scope.
   */
  public static void injectStorageService(SearchActivity instance,
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * A separate entry point for the ads helper alone; there is no guard, so a null activity throws
   * NullPointerException on the field write.
   */
  public static void injectAdService(SearchActivity instance,
      Provider<AdsHelper> adServiceProvider) {
    instance.adService = adServiceProvider.get();
  }
}
