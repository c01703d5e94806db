/*
 * Dagger factory for OkHttpClient: get() calls NetworkModule.provideVanillaClient and throws from
 * checkNotNull if it returns null.
 */
package com.fenvario.di2;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VanillaClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public VanillaClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a separate client with its own timeouts and retry interceptor.
    return Preconditions.checkNotNull(
        module.provideVanillaClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NetworkModule module) {
    return new VanillaClientFactory(module);
  }
}
