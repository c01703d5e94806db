/*
 * Gives a JourneyTimePickerFragment its AppSettings field from a provider. This happens either
 * through injectMembers on an injector made by create or the constructor, or through the static
 * injectSettingsService with a provider passed per call.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.AppSettings;
import javax.inject.Provider;

public final class JourneyTimePickerFragmentInjector
    implements MembersInjector<JourneyTimePickerFragment> {
  private final Provider<AppSettings> settingsServiceProvider;

  public JourneyTimePickerFragmentInjector(Provider<AppSettings> settingsServiceProvider) {
    this.settingsServiceProvider = settingsServiceProvider;
  }

  public static MembersInjector<JourneyTimePickerFragment> create(
      Provider<AppSettings> settingsServiceProvider) {
    return new JourneyTimePickerFragmentInjector(settingsServiceProvider);
  }

  @Override
  public void injectMembers(JourneyTimePickerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settingsService = settingsServiceProvider.get();
  }

  /**
   * Unlike injectMembers, this path has no null check, so a null instance throws a plain
   * NullPointerException after get has been called.
   */
  public static void injectSettingsService(
      JourneyTimePickerFragment instance, Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }
}
