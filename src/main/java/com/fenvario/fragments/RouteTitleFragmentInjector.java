/*
 * Fills the storage, JSON-blob and event-bus fields of a RouteTitleFragment. The injector holds
 * one provider per field, taken from create or the constructor. injectMembers calls get on all
 * three in that order and writes each result straight into the fragment. The static methods set
 * one field each from a provider the caller passes and do not touch the other two.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.JsonBlobService;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class RouteTitleFragmentInjector implements MembersInjector<RouteTitleFragment> {
  private final Provider<FavoritesHistoryStore> storageServiceProvider;

  /**
   * Supplies the JsonBlobService on each injectMembers call; it is assigned between the store and
   * the bus.
   */
  private final Provider<JsonBlobService> jsonBlobServiceProvider;

  private final Provider<EventBus> busProvider;

  public RouteTitleFragmentInjector(
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<JsonBlobService> jsonBlobServiceProvider,
      Provider<EventBus> busProvider) {
    this.storageServiceProvider = storageServiceProvider;
    this.jsonBlobServiceProvider = jsonBlobServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<RouteTitleFragment> create(
      Provider<FavoritesHistoryStore> storageServiceProvider,
      Provider<JsonBlobService> jsonBlobServiceProvider,
      Provider<EventBus> busProvider) {
    return new RouteTitleFragmentInjector(
        storageServiceProvider, jsonBlobServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(RouteTitleFragment instance) {
    // Null is rejected before any of the three providers is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider throws part-way, the fields set before it keep their new values and the later
    // ones keep their old ones.
    instance.storageService = storageServiceProvider.get();
    instance.jsonBlobService = jsonBlobServiceProvider.get();
    instance.bus = busProvider.get();
  }

  public static void injectStorageService(
      RouteTitleFragment instance, Provider<FavoritesHistoryStore> storageServiceProvider) {
    instance.storageService = storageServiceProvider.get();
  }

  /**
   * No null check: a null instance throws NullPointerException after jsonBlobServiceProvider.get
   * has run.
   */
  public static void injectJsonBlobService(
      RouteTitleFragment instance, Provider<JsonBlobService> jsonBlobServiceProvider) {
    instance.jsonBlobService = jsonBlobServiceProvider.get();
  }

  public static void injectBus(RouteTitleFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
