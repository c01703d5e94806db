/*
 * Fills the storage and ad fields of a FavoritesFragment from two providers held by the injector.
 * injectMembers asks each provider once per call and writes the results straight into the
 * fragment. The two static methods each set one field from a provider passed in and leave the
 * other field unchanged.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.AdsHelper;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class FavoritesFragmentInjector implements MembersInjector<FavoritesFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  private final Provider<AdsHelper> adServiceProvider;

  public FavoritesFragmentInjector(
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<AdsHelper> adServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
    this.adServiceProvider = adServiceProvider;
  }

  public static MembersInjector<FavoritesFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<AdsHelper> adServiceProvider) {
    return new FavoritesFragmentInjector(storageServiceProvider, adServiceProvider);
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {
    // Null is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The store is assigned before the ad helper, so if the ad provider throws, the fragment is
    // left with a new store but its previous adService.
    instance.storageService = storageServiceProvider.get();
    instance.adService = adServiceProvider.get();
  }

  public static void injectStorageService(
      FavoritesFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * Setting only adService this way does not touch storageService, so the caller must make sure
   * the store is set some other way.
   */
  public static void injectAdService(
      FavoritesFragment instance, Provider<AdsHelper> adServiceProvider) {
    instance.adService = adServiceProvider.get();
  }
}
