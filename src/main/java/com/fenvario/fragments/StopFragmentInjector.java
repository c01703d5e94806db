/*
 * Gives a StopFragment its FavoritesHistoryStore field. The provider from create or the
 * constructor is asked once per injectMembers, and the static injectStorageService uses a provider
 * passed at the call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class StopFragmentInjector implements MembersInjector<StopFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public StopFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<StopFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new StopFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(StopFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * This path has no null check, so a null instance throws NullPointerException once get has run.
   */
  public static void injectStorageService(
      StopFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
