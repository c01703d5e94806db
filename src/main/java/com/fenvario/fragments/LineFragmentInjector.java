/*
 * Sets the FavoritesHistoryStore field of a LineFragment. It does so through injectMembers, which
 * uses the provider kept from create or the constructor, or through the static
 * injectStorageService with a provider supplied per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class LineFragmentInjector implements MembersInjector<LineFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public LineFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<LineFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new LineFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(LineFragment instance) {
    // The check runs before get, so a null fragment never causes a store to be requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      LineFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
