/*
 * Dagger factory for AppSettings: get() takes the Application from its provider and passes it to
 * ApplicationModule.providesSettingsService, throwing if that returns null.
 */
package com.fenvario.di2;

import android.app.Application;

import com.fenvario.services.AppSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingsServiceFactory implements Factory<AppSettings> {
  private final ApplicationModule module;
  private final Provider<Application> applicationProvider;

  public SettingsServiceFactory(
      ApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppSettings get() {
    // The provider is asked on each call, and the module then opens its private preferences file
    // from that Application.
    return Preconditions.checkNotNull(
        module.providesSettingsService(
            applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppSettings> create(
      ApplicationModule module, Provider<Application> applicationProvider) {
    return new SettingsServiceFactory(module, applicationProvider);
  }
}
