/*
 * Dagger factory for JsonBlobService: each get() obtains an OkHttpClient from the provider and
 * hands it to NetworkModule.provideJsonBlobService, throwing if that returns null.
 */
package com.fenvario.di2;

import okhttp3.OkHttpClient;

import com.fenvario.services.JsonBlobService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class JsonBlobServiceFactory implements Factory<JsonBlobService> {
  private final NetworkModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public JsonBlobServiceFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public JsonBlobService get() {
    // The service is built from the client alone; unlike DigitransitService it gets no
    // Application.
    return Preconditions.checkNotNull(
        module.provideJsonBlobService(
            okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<JsonBlobService> create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new JsonBlobServiceFactory(module, okHttpClientProvider);
  }
}
