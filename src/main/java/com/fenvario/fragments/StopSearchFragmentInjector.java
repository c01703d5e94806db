/*
 * Fills the journey-planner and event-bus fields of a StopSearchFragment. Both providers are kept
 * from create or the constructor. injectMembers asks each once, in that order, for every fragment
 * it receives, and the static methods set a single field from a caller-supplied provider.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.DigitransitService;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class StopSearchFragmentInjector implements MembersInjector<StopSearchFragment> {
  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  public StopSearchFragmentInjector(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<StopSearchFragment> create(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    return new StopSearchFragmentInjector(journeyPlannerServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(StopSearchFragment instance) {
    // Checking null first means neither provider is asked for a value when there is no fragment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    // The bus comes last, so if its provider throws, journeyPlannerService is already replaced.
    instance.bus = busProvider.get();
  }

  /**
   * Only journeyPlannerService is set here; there is no null check, so a null instance throws
   * NullPointerException after get.
   */
  public static void injectJourneyPlannerService(
      StopSearchFragment instance, Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  public static void injectBus(StopSearchFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
