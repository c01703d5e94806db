/*
 * Supplies AdsHelper instances for Dagger: each get() takes a FavoritesHistoryStore from the
 * injected provider, passes it to AdServiceModule.providesAdService and rejects a null result.
 */
package com.fenvario.di2;

import com.fenvario.services.AdsHelper;
import com.fenvario.services.FavoritesHistoryStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AdServiceFactory implements Factory<AdsHelper> {
  private final AdServiceModule module;
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  public AdServiceFactory(
      AdServiceModule module, Provider<FavoritesHistoryStore> storageServiceProvider) {
    this.module = module;
    this.storageServiceProvider = storageServiceProvider;
  }

  @Override
  public AdsHelper get() {
    // The store is requested from the provider on each call, and checkNotNull throws with the
    // given message if the module returns null.
    return Preconditions.checkNotNull(
        module.providesAdService(
            storageServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdsHelper> create(
      AdServiceModule module, Provider<FavoritesHistoryStore> storageServiceProvider) {
    return new AdServiceFactory(module, storageServiceProvider);
  }
}
