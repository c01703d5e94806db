/*
 * Fills the settings, storage and event-bus fields of a RouteSearchFragment from three providers
 * kept by the injector. injectMembers calls get on each in that order for every fragment passed in
 * and writes the results straight into its fields. The three static methods each set one field
 * from a caller-supplied provider and leave the others unchanged.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.AppSettings;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class RouteSearchFragmentInjector implements MembersInjector<RouteSearchFragment> {
  private final Provider<AppSettings> settingsServiceProvider;

  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  /**
   * The bus provider is asked on every injectMembers call, like the other two; whether each
   * fragment gets the same bus depends on how it is bound.
   */
  private final Provider<EventBus> busProvider;

  public RouteSearchFragmentInjector(
      Provider<AppSettings> settingsServiceProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<EventBus> busProvider) {
    this.settingsServiceProvider = settingsServiceProvider;
    this.storageServiceProvider = storageServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<RouteSearchFragment> create(
      Provider<AppSettings> settingsServiceProvider,
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<EventBus> busProvider) {
    return new RouteSearchFragmentInjector(
        settingsServiceProvider, storageServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(RouteSearchFragment instance) {
    // The check precedes every get call, so a null fragment costs no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Settings are written first and the bus last; if a later provider throws, the earlier fields
    // already hold their new values.
    instance.settingsService = settingsServiceProvider.get();
    instance.storageService = storageServiceProvider.get();
    instance.bus = busProvider.get();
  }

  public static void injectSettingsService(
      RouteSearchFragment instance, Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }

  /**
   * Updates only storageService; settingsService and bus are left as they were.
   */
  public static void injectStorageService(
      RouteSearchFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectBus(RouteSearchFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
