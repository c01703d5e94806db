/*
 * Fills the journey-planner and event-bus fields of a LineSearchFragment. The injector keeps both
 * providers from create or its constructor. injectMembers calls get on each, in that order, for
 * every fragment it is given, while the static methods set a single field from a provider the
 * caller supplies.
 */
package com.fenvario.fragments;

import dagger.MembersInjector;
import com.fenvario.services.DigitransitService;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

public final class LineSearchFragmentInjector implements MembersInjector<LineSearchFragment> {
  private final Provider<DigitransitService> journeyPlannerServiceProvider;

  private final Provider<EventBus> busProvider;

  public LineSearchFragmentInjector(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    this.journeyPlannerServiceProvider = journeyPlannerServiceProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<LineSearchFragment> create(
      Provider<DigitransitService> journeyPlannerServiceProvider,
      Provider<EventBus> busProvider) {
    return new LineSearchFragmentInjector(journeyPlannerServiceProvider, busProvider);
  }

  @Override
  public void injectMembers(LineSearchFragment instance) {
    // The null check comes first, so neither provider is asked for a value when there is no
    // fragment to receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
    // The bus is assigned last; if its provider throws, journeyPlannerService has already been
    // replaced.
    instance.bus = busProvider.get();
  }

  public static void injectJourneyPlannerService(
      LineSearchFragment instance, Provider<DigitransitService> journeyPlannerServiceProvider) {
    instance.journeyPlannerService = journeyPlannerServiceProvider.get();
  }

  /**
   * Only bus is touched here, so journeyPlannerService keeps whatever value it had.
   */
  public static void injectBus(LineSearchFragment instance, Provider<EventBus> busProvider) {
    instance.bus = busProvider.get();
  }
}
