/*
 * Sets the FavoritesHistoryStore field of a LineTitleFragment. The provider from create or the
 * constructor is used on each injectMembers call, and the static injectStorageService takes its
 * provider at the call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class LineTitleFragmentInjector implements MembersInjector<LineTitleFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public LineTitleFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<LineTitleFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new LineTitleFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(LineTitleFragment instance) {
    // Rejects null before the provider is consulted, so no store value is fetched for a missing
    // fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      LineTitleFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
