/*
 * Fills the dependency fields of an AddressSelectActivity under Dagger's MembersInjector contract.
 * The four providers are stored when the injector is built, and injectMembers draws on each of
 * them. Three of the providers go unresolved to the static helpers in
 * LocationListenerActivityMembersInjector, while the storage store is resolved here and assigned
 * directly. The static injectStorageService repeats only that last step for callers that inject
 * one field.
 */
package com.fenvario;

import com.fenvario.services.DigitransitService;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.LocationService;
import com.fenvario.utils.LocationListenerActivityMembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class AddressSelectActivity_MembersInjector implements MembersInjector<AddressSelectActivity> {
  private final Provider<LocationService> locationServiceProvider;

  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public AddressSelectActivity_MembersInjector(Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.locationServiceProvider = locationServiceProvider;
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<AddressSelectActivity> create(
      Provider<LocationService> locationServiceProvider,
      Provider<DigitransitService> journeyPlannerServiceProvider, Provider<EventBus> busProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new AddressSelectActivity_MembersInjector(locationServiceProvider, journeyPlannerServiceProvider, busProvider, storageServiceProvider);
  }

  @Override
  public void injectMembers(AddressSelectActivity instance) {
    // The null check runs first, so a null activity fails with this message before any provider or
    // helper is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider object itself rather than a resolved service, whereas the
    // storage store is resolved below with one get().
    LocationListenerActivityMembersInjector.injectLocationService(instance, locationServiceProvider);
    LocationListenerActivityMembersInjector.injectJourneyPlannerService(instance, journeyPlannerServiceProvider);
    LocationListenerActivityMembersInjector.injectBus(instance, busProvider);
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * Calls get() each time it is used, so whether the field receives a shared FavoritesHistoryStore
   * depends on the binding's scope. There is no null check here, so a null activity throws
   * NullPointerException on the field write.
   */
  public static void injectStorageService(AddressSelectActivity instance,
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
