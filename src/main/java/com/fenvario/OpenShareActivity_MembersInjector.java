/*
 * Injects an OpenShareActivity with a JsonBlobService and an EventBus. The providers are stored
 * when the injector is built, and injectMembers assigns jsonBlobService and then bus, each from a
 * single get(). The static injectJsonBlobService and injectBus each set one field and skip the
 * null check, so a null activity fails on the write itself.
 */
package com.fenvario;

import com.fenvario.services.JsonBlobService;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class OpenShareActivity_MembersInjector implements MembersInjector<OpenShareActivity> {
  private final Provider<JsonBlobService> jsonBlobServiceProvider;

  private final Provider<EventBus> busProvider;

  public OpenShareActivity_MembersInjector(Provider<JsonBlobService> jsonBlobServiceProvider,
      Provider<EventBus> busProvider) {
    this.jsonBlobServiceProvider = jsonBlobServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<OpenShareActivity> create(
      Provider<JsonBlobService> jsonBlobServiceProvider, Provider<EventBus> busProvider) {
    return new OpenShareActivity_MembersInjector(jsonBlobServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(OpenShareActivity instance) {
    // Guards against a null activity, so neither provider is resolved when there is nothing to
    // fill.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.jsonBlobService = jsonBlobServiceProvider.get();
    // The bus is resolved after the blob service, so an exception from
    // jsonBlobServiceProvider.get() leaves bus unassigned.
    instance.bus = busProvider.get();
  }

  public static void injectJsonBlobService(OpenShareActivity instance,
      Provider<JsonBlobService> jsonBlobServiceProvider) {
    instance.jsonBlobService = jsonBlobServiceProvider.get();
  }

  /**
   * Takes the provider rather than an EventBus, so the bus is resolved on each call at injection
   * time.
   */
  public static void injectBus(OpenShareActivity instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
