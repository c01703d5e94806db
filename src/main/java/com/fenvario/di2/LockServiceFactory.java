/*
 * Dagger factory for AlarmWakeLock: get() calls LockServiceModule.providesLockService and throws
 * through checkNotNull if it returns null.
 */
package com.fenvario.di2;

import com.fenvario.services.AlarmWakeLock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LockServiceFactory implements Factory<AlarmWakeLock> {
  private final LockServiceModule module;

  public LockServiceFactory(LockServiceModule module) {
    this.module = module;
  }

  @Override
  public AlarmWakeLock get() {
    // Each call builds a new AlarmWakeLock from the module's stored Application.
    return Preconditions.checkNotNull(
        module.providesLockService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlarmWakeLock> create(LockServiceModule module) {
    return new LockServiceFactory(module);
  }
}
