/*
 * Supplies an AlarmPopup with its AlarmWakeLock under Dagger's MembersInjector contract. The
 * provider is kept from construction, and both injectMembers and the static injectLockService
 * assign lockService from a single get() call.
 */
package com.fenvario;

import com.fenvario.services.AlarmWakeLock;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmPopup_MembersInjector implements MembersInjector<AlarmPopup> {
  private final Provider<AlarmWakeLock> lockServiceProvider;

  public AlarmPopup_MembersInjector(Provider<AlarmWakeLock> lockServiceProvider) {
    this.lockServiceProvider = lockServiceProvider;
  }

  public static MembersInjector<AlarmPopup> create(Provider<AlarmWakeLock> lockServiceProvider) {
    return new AlarmPopup_MembersInjector(lockServiceProvider);
  }

  @Override
  public void injectMembers(AlarmPopup instance) {
    // Rejects a null popup before the wake lock is resolved, so the provider is never queried when
    // there is nothing to fill.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.lockService = lockServiceProvider.get();
  }

  public static void injectLockService(AlarmPopup instance,
      Provider<AlarmWakeLock> lockServiceProvider) {
    instance.lockService = lockServiceProvider.get();
  }
}
