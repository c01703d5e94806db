/*
 * Sets the FavoritesHistoryStore field of a SelectedFavoriteFragment. It does so either through
 * injectMembers, with the provider stored since create or the constructor, or through the static
 * injectStorageService, with a provider handed in per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class SelectedFavoriteFragmentInjector
    implements MembersInjector<SelectedFavoriteFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public SelectedFavoriteFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<SelectedFavoriteFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new SelectedFavoriteFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(SelectedFavoriteFragment instance) {
    // Fails before get is called, so a null fragment never causes a store to be requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      SelectedFavoriteFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
