/*
 * Dagger members injector for AlarmFragment. It fills settingsService with the value from the held
 * AppSettings provider, either per instance through injectMembers or through the static helper.
 */
package com.fenvario.fragments;

import com.fenvario.services.AppSettings;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AlarmFragmentInjector implements MembersInjector<AlarmFragment> {
  private final Provider<AppSettings> settingsServiceProvider;

  public AlarmFragmentInjector(Provider<AppSettings> settingsServiceProvider) {
    this.settingsServiceProvider = settingsServiceProvider;
  }

  @Override
  public void injectMembers(AlarmFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs on every injection, so each fragment receives whatever the provider yields at
    // that moment.
    instance.settingsService = settingsServiceProvider.get();
  }

  public static MembersInjector<AlarmFragment> create(Provider<AppSettings> settingsServiceProvider) {
    return new AlarmFragmentInjector(settingsServiceProvider);
  }

  public static void injectSettingsService(
      AlarmFragment instance, Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }
}
