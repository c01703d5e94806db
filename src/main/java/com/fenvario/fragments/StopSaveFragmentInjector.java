/*
 * Supplies a StopSaveFragment with its FavoritesHistoryStore. injectMembers uses the provider kept
 * from create or the constructor, and the static injectStorageService uses one the caller passes.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class StopSaveFragmentInjector implements MembersInjector<StopSaveFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public StopSaveFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<StopSaveFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new StopSaveFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(StopSaveFragment instance) {
    // A null fragment is refused before the provider's get runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      StopSaveFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
