/*
 * Injects a RequestActivity with an EventBus and with a DigitransitService, which is held in the
 * field serviceWrapper. The providers are stored at construction, and after refusing a null
 * activity, injectMembers resolves the bus and then the service with one get() each. The static
 * injectBus and injectServiceWrapper perform the same single assignments on their own.
 */
package com.fenvario;

import com.fenvario.services.DigitransitService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class RequestActivity_MembersInjector implements MembersInjector<RequestActivity> {
  private final Provider<EventBus> busProvider;

  private final Provider<DigitransitService> serviceWrapperProvider;

  public RequestActivity_MembersInjector(Provider<EventBus> busProvider,
      Provider<DigitransitService> serviceWrapperProvider) {
    this.busProvider = busProvider;
    this.serviceWrapperProvider = serviceWrapperProvider;
  }

  public static MembersInjector<RequestActivity> create(Provider<EventBus> busProvider,
      Provider<DigitransitService> serviceWrapperProvider) {
    return new RequestActivity_MembersInjector(busProvider, serviceWrapperProvider);
  }

  @Override
  public void injectMembers(RequestActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The bus is resolved before the service, so if serviceWrapperProvider.get() fails, bus is
    // already set and serviceWrapper is not.
    instance.bus = busProvider.get();
    instance.serviceWrapper = serviceWrapperProvider.get();
  }

  public static void injectBus(RequestActivity instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }

  /**
   * Resolves the provider on each call, so repeated use may put a different DigitransitService in
   * place when the binding is unscoped.
   */
  public static void injectServiceWrapper(RequestActivity instance,
      Provider<DigitransitService> serviceWrapperProvider) {
    instance.serviceWrapper = serviceWrapperProvider.get();
  }
}
