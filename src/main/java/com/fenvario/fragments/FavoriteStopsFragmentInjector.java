/*
 * Gives a FavoriteStopsFragment its FavoritesHistoryStore field. The injector keeps the provider
 * passed to create or the constructor and calls get once per injectMembers. The static
 * injectStorageService does the same with a provider the caller supplies.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class FavoriteStopsFragmentInjector implements MembersInjector<FavoriteStopsFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public FavoriteStopsFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<FavoriteStopsFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new FavoriteStopsFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(FavoriteStopsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * This path skips the null check, so a null instance throws NullPointerException only after get
   * has already run.
   */
  public static void injectStorageService(
      FavoriteStopsFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
