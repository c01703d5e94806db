/*
 * Injects an Alarm with its AlarmWakeLock and AppSettings. Both providers are stored at
 * construction, and injectMembers resolves the lock first and then the settings, with one get()
 * each. The two static methods set one field apiece for callers that need a single dependency, and
 * they do no null check.
 */
package com.fenvario;

import com.fenvario.services.AlarmWakeLock;
import com.fenvario.services.AppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Alarm_MembersInjector implements MembersInjector<Alarm> {
  private final Provider<AlarmWakeLock> lockServiceProvider;

  private final Provider<AppSettings> settingsServiceProvider;

  public Alarm_MembersInjector(Provider<AlarmWakeLock> lockServiceProvider,
      Provider<AppSettings> settingsServiceProvider) {
    this.lockServiceProvider = lockServiceProvider;
    this.settingsServiceProvider = settingsServiceProvider;
  }

  public static MembersInjector<Alarm> create(Provider<AlarmWakeLock> lockServiceProvider,
      Provider<AppSettings> settingsServiceProvider) {
    return new Alarm_MembersInjector(lockServiceProvider, settingsServiceProvider);
  }

  @Override
  public void injectMembers(Alarm instance) {
    // The null check comes first; without it the NullPointerException would surface from the field
    // write only after lockServiceProvider.get() had already run.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignments run in this order, so if the first get() throws, settingsService is left
    // unset.
    instance.lockService = lockServiceProvider.get();
    instance.settingsService = settingsServiceProvider.get();
  }

  public static void injectLockService(Alarm instance,
      Provider<AlarmWakeLock> lockServiceProvider) {
    instance.lockService = lockServiceProvider.get();
  }

  /**
   * Calls get() on every use, so calling it twice may replace the field with a different
   * AppSettings object when the binding is unscoped.
   */
  public static void injectSettingsService(Alarm instance,
      Provider<AppSettings> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }
}
