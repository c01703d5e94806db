/*
 * Dagger members injector for AddressFragment. It holds one FavoritesHistoryStore provider and, on
 * each injection, writes the result of a fresh get() into the fragment's storageService field.
 */
package com.fenvario.fragments;

import com.fenvario.services.FavoritesHistoryStore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddressFragmentInjector implements MembersInjector<AddressFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public AddressFragmentInjector(Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.storageServiceProvider = storageServiceProvider;
  }

  @Override
  public void injectMembers(AddressFragment instance) {
    // Only this instance method rejects null. The static injectStorageService below has no check,
    // so a null instance throws when the field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.storageService = storageServiceProvider.get();
  }

  public static MembersInjector<AddressFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new AddressFragmentInjector(storageServiceProvider);
  }

  public static void injectStorageService(
      AddressFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }
}
