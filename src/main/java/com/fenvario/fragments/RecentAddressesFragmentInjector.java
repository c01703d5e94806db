/*
 * Gives a RecentAddressesFragment its FavoritesHistoryStore field. injectMembers uses the provider
 * kept from create or the constructor, and the static injectStorageService takes a provider at
 * each call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import javax.inject.Provider;

public final class RecentAddressesFragmentInjector
    implements MembersInjector<RecentAddressesFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public RecentAddressesFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  public static MembersInjector<RecentAddressesFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new RecentAddressesFragmentInjector(storageServiceProvider);
  }

  @Override
  public void injectMembers(RecentAddressesFragment instance) {
    // Null is refused before the provider's get runs, so no store is requested for a missing
    // fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static void injectStorageService(
      RecentAddressesFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
