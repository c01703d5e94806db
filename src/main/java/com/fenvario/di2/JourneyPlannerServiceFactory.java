/*
 * Dagger factory for DigitransitService: get() takes an OkHttpClient from its provider and passes
 * it to NetworkModule.provideJourneyPlanerService, which adds the module's Application.
 */
package com.fenvario.di2;

import okhttp3.OkHttpClient;

import com.fenvario.services.DigitransitService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class JourneyPlannerServiceFactory implements Factory<DigitransitService> {
  private final NetworkModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public JourneyPlannerServiceFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DigitransitService get() {
    // The client is requested on each call; a null result from the module makes checkNotNull throw
    // with the given message.
    return Preconditions.checkNotNull(
        module.provideJourneyPlanerService(
            okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DigitransitService> create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new JourneyPlannerServiceFactory(module, okHttpClientProvider);
  }
}
