/*
 * Sets the FavoritesHistoryStore field of a StopTitleFragment. This happens through injectMembers,
 * with the provider held since create or the constructor, or through the static
 * injectStorageService, with a provider supplied per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class StopTitleFragmentInjector implements MembersInjector<StopTitleFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public StopTitleFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<StopTitleFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new StopTitleFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(StopTitleFragment instance) {
    // Null is rejected before the provider is consulted, so no store value is fetched for a
    // missing fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      StopTitleFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
