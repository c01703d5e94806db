/*
 * Sets the storageService field of a FavoriteLinesFragment from a single FavoritesHistoryStore
 * provider. This happens either through injectMembers on an injector built by create or the
 * constructor, or through the static injectStorageService with a provider passed per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class FavoriteLinesFragmentInjector implements MembersInjector<FavoriteLinesFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public FavoriteLinesFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<FavoriteLinesFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new FavoriteLinesFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(FavoriteLinesFragment instance) {
    // A null fragment is rejected before the provider's get runs, so no store value is requested
    // for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      FavoriteLinesFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
