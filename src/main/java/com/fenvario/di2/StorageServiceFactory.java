/*
 * Dagger factory for FavoritesHistoryStore: get() fetches the Application from its provider and
 * hands it to StorageServiceModule.providesStorageService, throwing through checkNotNull on a null
 * result.
 */
package com.fenvario.di2;

import android.app.Application;

import com.fenvario.services.FavoritesHistoryStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorageServiceFactory implements Factory<FavoritesHistoryStore> {
  private final StorageServiceModule module;
  private final Provider<Application> applicationProvider;

  public StorageServiceFactory(
      StorageServiceModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FavoritesHistoryStore get() {
    // A new store is created per call, each wrapping the private SharedPreferences file obtained
    // from that Application.
    return Preconditions.checkNotNull(
        module.providesStorageService(
            applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FavoritesHistoryStore> create(
      StorageServiceModule module, Provider<Application> applicationProvider) {
    return new StorageServiceFactory(module, applicationProvider);
  }
}
