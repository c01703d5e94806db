/*
 * Supplies a LineSaveFragment with its FavoritesHistoryStore. The provider passed to create or the
 * constructor is asked once per injectMembers call, and the static injectStorageService does the
 * same with a caller-supplied provider.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class LineSaveFragmentInjector implements MembersInjector<LineSaveFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public LineSaveFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<LineSaveFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new LineSaveFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(LineSaveFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * No null check on this path: a null instance throws NullPointerException, but only after the
   * provider's get has run.
   */
  public static void injectStorageService(
      LineSaveFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
