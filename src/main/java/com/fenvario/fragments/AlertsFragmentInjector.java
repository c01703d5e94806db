/*
 * Dagger members injector for AlertsFragment that holds two providers, one for DigitransitService
 * and one for the EventBus. injectMembers checks for null, then sets alertService and then bus.
 * Each static helper sets one field alone, so a caller can inject them separately.
 */
package com.fenvario.fragments;

import com.fenvario.services.DigitransitService;

import dagger.MembersInjector;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class AlertsFragmentInjector implements MembersInjector<AlertsFragment> {
  private final Provider<DigitransitService> alertServiceProvider;

  private final Provider<EventBus> busProvider;

  public AlertsFragmentInjector(
      Provider<DigitransitService> alertServiceProvider,
      Provider<EventBus> busProvider) {
    this.alertServiceProvider = alertServiceProvider;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(AlertsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in a fixed order, so if the first get() throws, the exception propagates
    // and bus stays unset.
    instance.alertService = alertServiceProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<AlertsFragment> create(
      Provider<DigitransitService> alertServiceProvider,
      Provider<EventBus> busProvider) {
    return new AlertsFragmentInjector(alertServiceProvider, busProvider);
  }

  public static void injectAlertService(
      AlertsFragment instance, Provider<DigitransitService> alertServiceProvider) {
    instance.alertService = alertServiceProvider.get();
  }

  public static void injectBus(AlertsFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
