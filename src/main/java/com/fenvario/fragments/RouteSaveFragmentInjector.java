/*
 * Sets the FavoritesHistoryStore field of a RouteSaveFragment. This happens either through
 * injectMembers, with the provider held since create or the constructor, or through the static
 * injectStorageService, with a provider given per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class RouteSaveFragmentInjector implements MembersInjector<RouteSaveFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public RouteSaveFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<RouteSaveFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new RouteSaveFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(RouteSaveFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * Skips the null check, so a null instance throws NullPointerException only after get has run.
   */
  public static void injectStorageService(
      RouteSaveFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
