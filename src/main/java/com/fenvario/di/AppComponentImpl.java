/*
 * Wires services from eight module objects into the activities, fragments and Alarm listed in
 * AppComponent. Builder collects the modules, rejects a missing required one and defaults three
 * optional ones. build() then hands the builder to the private constructor, whose initialize()
 * runs once. initialize() first stores service providers, most wrapped in DoubleCheck so one
 * instance is shared, then stores a members injector per target type built from those providers.
 * It never calls get() itself. Each inject overload just delegates to its stored injector, which
 * pulls values from the providers when it runs.
 */
package com.fenvario.di;

import android.app.Application;

import okhttp3.OkHttpClient;

import com.fenvario.AddressSelectActivity;
import com.fenvario.AddressSelectActivity_MembersInjector;
import com.fenvario.Alarm;
import com.fenvario.AlarmPopup;
import com.fenvario.AlarmPopup_MembersInjector;
import com.fenvario.Alarm_MembersInjector;
import com.fenvario.OpenShareActivity;
import com.fenvario.OpenShareActivity_MembersInjector;
import com.fenvario.RequestActivity;
import com.fenvario.RequestActivity_MembersInjector;
import com.fenvario.SearchActivity;
import com.fenvario.SearchActivity_MembersInjector;
import com.fenvario.SummaryActivity;
import com.fenvario.SummaryActivity_MembersInjector;
import com.fenvario.di2.AdServiceFactory;
import com.fenvario.di2.AdServiceModule;
import com.fenvario.di2.ApplicationFactory;
import com.fenvario.di2.ApplicationModule;
import com.fenvario.di2.EventBusFactory;
import com.fenvario.di2.EventBusModule;
import com.fenvario.di2.JourneyPlannerServiceFactory;
import com.fenvario.di2.JsonBlobServiceFactory;
import com.fenvario.di2.LocationServiceFactory;
import com.fenvario.di2.LocationServiceModule;
import com.fenvario.di2.LockServiceFactory;
import com.fenvario.di2.LockServiceModule;
import com.fenvario.di2.MqttModule;
import com.fenvario.di2.MqttWrapperFactory;
import com.fenvario.di2.NearbyStopsWrapperFactory;
import com.fenvario.di2.NetworkModule;
import com.fenvario.di2.SettingsServiceFactory;
import com.fenvario.di2.StorageServiceFactory;
import com.fenvario.di2.StorageServiceModule;
import com.fenvario.di2.VanillaClientFactory;
import com.fenvario.fragments.AddressFragment;
import com.fenvario.fragments.AddressFragmentInjector;
import com.fenvario.fragments.AlarmFragment;
import com.fenvario.fragments.AlarmFragmentInjector;
import com.fenvario.fragments.AlertsFragment;
import com.fenvario.fragments.AlertsFragmentInjector;
import com.fenvario.fragments.DeparturesFragment;
import com.fenvario.fragments.DeparturesFragmentInjector;
import com.fenvario.fragments.FavoriteLinesFragment;
import com.fenvario.fragments.FavoriteLinesFragmentInjector;
import com.fenvario.fragments.FavoriteStopsFragment;
import com.fenvario.fragments.FavoriteStopsFragmentInjector;
import com.fenvario.fragments.FavoritesFragment;
import com.fenvario.fragments.FavoritesFragmentInjector;
import com.fenvario.fragments.JourneyTimePickerFragment;
import com.fenvario.fragments.JourneyTimePickerFragmentInjector;
import com.fenvario.fragments.LineFragment;
import com.fenvario.fragments.LineFragmentInjector;
import com.fenvario.fragments.LineSaveFragment;
import com.fenvario.fragments.LineSaveFragmentInjector;
import com.fenvario.fragments.LineSearchFragment;
import com.fenvario.fragments.LineSearchFragmentInjector;
import com.fenvario.fragments.LineTitleFragment;
import com.fenvario.fragments.LineTitleFragmentInjector;
import com.fenvario.fragments.NearbyStopsFragment;
import com.fenvario.fragments.NearbyStopsFragmentInjector;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.fragments.RecentAddressesFragmentInjector;
import com.fenvario.fragments.RouteSaveFragment;
import com.fenvario.fragments.RouteSaveFragmentInjector;
import com.fenvario.fragments.RouteSearchFragment;
import com.fenvario.fragments.RouteSearchFragmentInjector;
import com.fenvario.fragments.RouteTitleFragment;
import com.fenvario.fragments.RouteTitleFragmentInjector;
import com.fenvario.fragments.SelectedFavoriteFragment;
import com.fenvario.fragments.SelectedFavoriteFragmentInjector;
import com.fenvario.fragments.StopFragment;
import com.fenvario.fragments.StopFragmentInjector;
import com.fenvario.fragments.StopSaveFragment;
import com.fenvario.fragments.StopSaveFragmentInjector;
import com.fenvario.fragments.StopSearchFragment;
import com.fenvario.fragments.StopSearchFragmentInjector;
import com.fenvario.fragments.StopTitleFragment;
import com.fenvario.fragments.StopTitleFragmentInjector;
import com.fenvario.services.AdsHelper;
import com.fenvario.services.AlarmWakeLock;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.LocationService;
import com.fenvario.services.StopMarkerManager;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.LocationListenerActivity;
import com.fenvario.utils.LocationListenerActivityMembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * All fields are assigned once in initialize() and never reassigned, so one component serves the
 * same cached services for its whole life. A second component from another build() call gets its
 * own DoubleCheck caches and therefore its own separate instances.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Not wrapped in DoubleCheck, so each get() goes straight to LocationServiceFactory. Whether
   * consumers share a LocationService depends on the location module, not on this class.
   */
  private Provider<LocationService> providesLocationServiceProvider;

  /**
   * One cached OkHttpClient: the journey planner service and the JSON blob service providers are
   * both built on this same provider, so they reuse one client.
   */
  private Provider<OkHttpClient> provideVanillaClientProvider;

  private Provider<DigitransitService> provideJourneyPlanerServiceProvider;

  private Provider<EventBus> provideBusProvider;

  /**
   * Each MembersInjector field below is built in initialize() from the providers its target needs
   * and is used by exactly one inject overload.
   */
  private MembersInjector<LocationListenerActivity> locationListenerActivityMembersInjector;

  /**
   * Comes from settingsModule. Both the storage and the settings services are built on this
   * provider.
   */
  private Provider<Application> providesApplicationProvider;

  /**
   * The most widely used dependency: most fragment injectors take only this provider, and the ad
   * service provider is built on it too.
   */
  private Provider<FavoritesHistoryStore> providesStorageServiceProvider;

  private MembersInjector<AddressSelectActivity> addressSelectActivityMembersInjector;

  private Provider<AppSettings> providesSettingsServiceProvider;

  private Provider<AdsHelper> providesAdServiceProvider;

  private MembersInjector<SearchActivity> searchActivityMembersInjector;

  /**
   * Used only by the SummaryActivity injector.
   */
  private Provider<VehicleTracker> provideMqttWrapperProvider;

  /**
   * Used only by the SummaryActivity injector. It wraps the cached journey planner service
   * provider.
   */
  private Provider<StopMarkerManager> providesNearbyStopsWrapperProvider;

  private MembersInjector<SummaryActivity> summaryActivityMembersInjector;

  /**
   * Used by the OpenShareActivity and RouteTitleFragment injectors.
   */
  private Provider<JsonBlobService> provideJsonBlobServiceProvider;

  private MembersInjector<OpenShareActivity> openShareActivityMembersInjector;

  /**
   * Shared by the AlarmPopup and Alarm injectors, so both see one cached wake-lock object.
   */
  private Provider<AlarmWakeLock> providesLockServiceProvider;

  private MembersInjector<AlarmPopup> alarmPopupMembersInjector;

  private MembersInjector<RequestActivity> requestActivityMembersInjector;

  private MembersInjector<AddressFragment> addressFragmentMembersInjector;

  private MembersInjector<JourneyTimePickerFragment>
      journeyTimePickerFragmentMembersInjector;

  private MembersInjector<RecentAddressesFragment>
      recentAddressesFragmentMembersInjector;

  private MembersInjector<FavoritesFragment> favoritesFragmentMembersInjector;

  private MembersInjector<RouteSearchFragment> routeSearchFragmentMembersInjector;

  private MembersInjector<RouteSaveFragment> routeSaveFragmentMembersInjector;

  private MembersInjector<LineSearchFragment> lineSearchFragmentMembersInjector;

  private MembersInjector<LineTitleFragment> lineTitleFragmentMembersInjector;

  private MembersInjector<LineSaveFragment> lineSaveFragmentMembersInjector;

  private MembersInjector<AlertsFragment> alertsFragmentMembersInjector;

  private MembersInjector<StopSearchFragment> stopSearchFragmentMembersInjector;

  private MembersInjector<StopTitleFragment> stopTitleFragmentMembersInjector;

  private MembersInjector<RouteTitleFragment> routeTitleFragmentMembersInjector;

  private MembersInjector<StopSaveFragment> stopSaveFragmentMembersInjector;

  private MembersInjector<DeparturesFragment> departuresFragmentMembersInjector;

  private MembersInjector<NearbyStopsFragment> nearbyStopsFragmentMembersInjector;

  private MembersInjector<AlarmFragment> alarmFragmentMembersInjector;

  private MembersInjector<SelectedFavoriteFragment>
      selectedFavoriteFragmentMembersInjector;

  private MembersInjector<FavoriteLinesFragment>
      favoriteLinesFragmentMembersInjector;

  private MembersInjector<LineFragment> lineFragmentMembersInjector;

  private MembersInjector<StopFragment> stopFragmentMembersInjector;

  private MembersInjector<FavoriteStopsFragment>
      favoriteStopsFragmentMembersInjector;

  private MembersInjector<Alarm> alarmMembersInjector;

  /**
   * Private, so the only route in is Builder.build(), which has already checked or defaulted every
   * module that initialize() reads.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh builder with every module null. locationModule, journeyPlannerModule,
   * settingsModule, storageModule and alarmModule must be set before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create() call receives the current value of the provider fields passed to
   * it. A provider must be assigned above every line that uses it, and moving an injector above
   * one of its providers would hand that injector null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.providesLocationServiceProvider =
        LocationServiceFactory.create(builder.locationModule);

    // DoubleCheck.provider keeps the first get() result, under double-checked locking, and returns
    // it on every later call. This wrapper is what makes the client a single shared instance.
    this.provideVanillaClientProvider =
        DoubleCheck.provider(VanillaClientFactory.create(builder.journeyPlannerModule));

    // Needs the client provider assigned just above. The service is cached and holds the same
    // cached client.
    this.provideJourneyPlanerServiceProvider =
        DoubleCheck.provider(
            JourneyPlannerServiceFactory.create(
                builder.journeyPlannerModule, provideVanillaClientProvider));

    // busModule is optional: build() substitutes a new EventBusModule when none was set.
    this.provideBusProvider =
        DoubleCheck.provider(EventBusFactory.create(builder.busModule));

    // The location, journey planner and bus providers also lead the argument lists of the
    // AddressSelectActivity, SearchActivity and SummaryActivity injectors, in the same order.
    this.locationListenerActivityMembersInjector =
        LocationListenerActivityMembersInjector.create(
            providesLocationServiceProvider,
            provideJourneyPlanerServiceProvider,
            provideBusProvider);

    // settingsModule is the single source of both the Application and, below, the settings
    // service.
    this.providesApplicationProvider =
        DoubleCheck.provider(ApplicationFactory.create(builder.settingsModule));

    // Cached, so all injected targets share one FavoritesHistoryStore and its state.
    this.providesStorageServiceProvider =
        DoubleCheck.provider(
            StorageServiceFactory.create(
                builder.storageModule, providesApplicationProvider));

    this.addressSelectActivityMembersInjector =
        AddressSelectActivity_MembersInjector.create(
            providesLocationServiceProvider,
            provideJourneyPlanerServiceProvider,
            provideBusProvider,
            providesStorageServiceProvider);

    // Built on the same cached Application as storage.
    this.providesSettingsServiceProvider =
        DoubleCheck.provider(
            SettingsServiceFactory.create(
                builder.settingsModule, providesApplicationProvider));

    // Must follow the storage provider it depends on. adModule defaults to a new AdServiceModule
    // in build().
    this.providesAdServiceProvider =
        DoubleCheck.provider(
            AdServiceFactory.create(builder.adModule, providesStorageServiceProvider));

    // SearchActivity takes the most dependencies of any target, six, passed by position in the
    // order create() declares them.
    this.searchActivityMembersInjector =
        SearchActivity_MembersInjector.create(
            providesLocationServiceProvider,
            provideJourneyPlanerServiceProvider,
            provideBusProvider,
            providesSettingsServiceProvider,
            providesStorageServiceProvider,
            providesAdServiceProvider);

    // mqttModule defaults to a new MqttModule in build(), so this line never reads null.
    this.provideMqttWrapperProvider =
        DoubleCheck.provider(MqttWrapperFactory.create(builder.mqttModule));

    // Takes journeyPlannerModule plus the cached journey planner service, so the wrapper uses the
    // same service instance the activities get.
    this.providesNearbyStopsWrapperProvider =
        DoubleCheck.provider(
            NearbyStopsWrapperFactory.create(
                builder.journeyPlannerModule, provideJourneyPlanerServiceProvider));

    this.summaryActivityMembersInjector =
        SummaryActivity_MembersInjector.create(
            providesLocationServiceProvider,
            provideJourneyPlanerServiceProvider,
            provideBusProvider,
            provideMqttWrapperProvider,
            providesSettingsServiceProvider,
            providesNearbyStopsWrapperProvider);

    // Reuses provideVanillaClientProvider, so JSON blob requests go through the same OkHttpClient
    // as the journey planner service.
    this.provideJsonBlobServiceProvider =
        DoubleCheck.provider(
            JsonBlobServiceFactory.create(
                builder.journeyPlannerModule, provideVanillaClientProvider));

    this.openShareActivityMembersInjector =
        OpenShareActivity_MembersInjector.create(
            provideJsonBlobServiceProvider, provideBusProvider);

    // alarmModule is required; build() throws if it is unset, so this provider always has a
    // module.
    this.providesLockServiceProvider =
        DoubleCheck.provider(LockServiceFactory.create(builder.alarmModule));

    this.alarmPopupMembersInjector =
        AlarmPopup_MembersInjector.create(providesLockServiceProvider);

    this.requestActivityMembersInjector =
        RequestActivity_MembersInjector.create(
            provideBusProvider, provideJourneyPlanerServiceProvider);

    // The fragment injectors from here on use only providers assigned above. None of them takes
    // the mqtt, nearby stops or lock providers.
    this.addressFragmentMembersInjector =
        AddressFragmentInjector.create(providesStorageServiceProvider);

    this.journeyTimePickerFragmentMembersInjector =
        JourneyTimePickerFragmentInjector.create(providesSettingsServiceProvider);

    this.recentAddressesFragmentMembersInjector =
        RecentAddressesFragmentInjector.create(providesStorageServiceProvider);

    this.favoritesFragmentMembersInjector =
        FavoritesFragmentInjector.create(
            providesStorageServiceProvider, providesAdServiceProvider);

    this.routeSearchFragmentMembersInjector =
        RouteSearchFragmentInjector.create(
            providesSettingsServiceProvider,
            providesStorageServiceProvider,
            provideBusProvider);

    this.routeSaveFragmentMembersInjector =
        RouteSaveFragmentInjector.create(providesStorageServiceProvider);

    this.lineSearchFragmentMembersInjector =
        LineSearchFragmentInjector.create(
            provideJourneyPlanerServiceProvider, provideBusProvider);

    this.lineTitleFragmentMembersInjector =
        LineTitleFragmentInjector.create(providesStorageServiceProvider);

    this.lineSaveFragmentMembersInjector =
        LineSaveFragmentInjector.create(providesStorageServiceProvider);

    this.alertsFragmentMembersInjector =
        AlertsFragmentInjector.create(
            provideJourneyPlanerServiceProvider, provideBusProvider);

    this.stopSearchFragmentMembersInjector =
        StopSearchFragmentInjector.create(
            provideJourneyPlanerServiceProvider, provideBusProvider);

    this.stopTitleFragmentMembersInjector =
        StopTitleFragmentInjector.create(providesStorageServiceProvider);

    // The only fragment that takes the JSON blob service, along with storage and the bus.
    this.routeTitleFragmentMembersInjector =
        RouteTitleFragmentInjector.create(
            providesStorageServiceProvider,
            provideJsonBlobServiceProvider,
            provideBusProvider);

    this.stopSaveFragmentMembersInjector =
        StopSaveFragmentInjector.create(providesStorageServiceProvider);

    // Together with NearbyStopsFragment, the only fragment that takes the location provider. That
    // gives it a new get() result per injection rather than a cached one.
    this.departuresFragmentMembersInjector =
        DeparturesFragmentInjector.create(
            provideJourneyPlanerServiceProvider,
            providesSettingsServiceProvider,
            provideBusProvider,
            providesLocationServiceProvider);

    this.nearbyStopsFragmentMembersInjector =
        NearbyStopsFragmentInjector.create(
            provideJourneyPlanerServiceProvider,
            provideBusProvider,
            providesLocationServiceProvider);

    this.alarmFragmentMembersInjector =
        AlarmFragmentInjector.create(providesSettingsServiceProvider);

    this.selectedFavoriteFragmentMembersInjector =
        SelectedFavoriteFragmentInjector.create(providesStorageServiceProvider);

    this.favoriteLinesFragmentMembersInjector =
        FavoriteLinesFragmentInjector.create(providesStorageServiceProvider);

    this.lineFragmentMembersInjector =
        LineFragmentInjector.create(providesStorageServiceProvider);

    this.stopFragmentMembersInjector =
        StopFragmentInjector.create(providesStorageServiceProvider);

    this.favoriteStopsFragmentMembersInjector =
        FavoriteStopsFragmentInjector.create(providesStorageServiceProvider);

    // Assigned last. Both its providers, lock service and settings, already exist by this point.
    this.alarmMembersInjector =
        Alarm_MembersInjector.create(
            providesLockServiceProvider, providesSettingsServiceProvider);
  }

  /**
   * Fills the activity from the location, journey planner and bus providers. The last two are
   * cached, so repeated calls hand over the same instances.
   */
  @Override
  public void inject(LocationListenerActivity locationListenerActivity) {
    locationListenerActivityMembersInjector.injectMembers(locationListenerActivity);
  }

  @Override
  public void inject(AddressSelectActivity addressSelectActivity) {
    addressSelectActivityMembersInjector.injectMembers(addressSelectActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {
    searchActivityMembersInjector.injectMembers(searchActivity);
  }

  @Override
  public void inject(SummaryActivity summaryActivity) {
    summaryActivityMembersInjector.injectMembers(summaryActivity);
  }

  @Override
  public void inject(OpenShareActivity openShareActivity) {
    openShareActivityMembersInjector.injectMembers(openShareActivity);
  }

  @Override
  public void inject(AlarmPopup alarmPopup) {
    alarmPopupMembersInjector.injectMembers(alarmPopup);
  }

  @Override
  public void inject(RequestActivity requestActivity) {
    requestActivityMembersInjector.injectMembers(requestActivity);
  }

  @Override
  public void inject(AddressFragment addressFragment) {
    addressFragmentMembersInjector.injectMembers(addressFragment);
  }

  @Override
  public void inject(JourneyTimePickerFragment journeyTimePickerFragment) {
    journeyTimePickerFragmentMembersInjector.injectMembers(journeyTimePickerFragment);
  }

  @Override
  public void inject(RecentAddressesFragment recentAddressesFragment) {
    recentAddressesFragmentMembersInjector.injectMembers(recentAddressesFragment);
  }

  @Override
  public void inject(FavoritesFragment favoritesFragment) {
    favoritesFragmentMembersInjector.injectMembers(favoritesFragment);
  }

  @Override
  public void inject(RouteSearchFragment routeSearchFragment) {
    routeSearchFragmentMembersInjector.injectMembers(routeSearchFragment);
  }

  @Override
  public void inject(RouteSaveFragment routeSaveFragment) {
    routeSaveFragmentMembersInjector.injectMembers(routeSaveFragment);
  }

  @Override
  public void inject(LineSearchFragment lineSearchFragment) {
    lineSearchFragmentMembersInjector.injectMembers(lineSearchFragment);
  }

  @Override
  public void inject(LineTitleFragment lineTitleFragment) {
    lineTitleFragmentMembersInjector.injectMembers(lineTitleFragment);
  }

  @Override
  public void inject(LineSaveFragment lineSaveFragment) {
    lineSaveFragmentMembersInjector.injectMembers(lineSaveFragment);
  }

  @Override
  public void inject(AlertsFragment alertsFragment) {
    alertsFragmentMembersInjector.injectMembers(alertsFragment);
  }

  @Override
  public void inject(StopSearchFragment stopSearchFragment) {
    stopSearchFragmentMembersInjector.injectMembers(stopSearchFragment);
  }

  @Override
  public void inject(StopTitleFragment stopTitleFragment) {
    stopTitleFragmentMembersInjector.injectMembers(stopTitleFragment);
  }

  @Override
  public void inject(RouteTitleFragment routeTitleFragment) {
    routeTitleFragmentMembersInjector.injectMembers(routeTitleFragment);
  }

  @Override
  public void inject(StopSaveFragment stopSaveFragment) {
    stopSaveFragmentMembersInjector.injectMembers(stopSaveFragment);
  }

  @Override
  public void inject(DeparturesFragment departuresFragment) {
    departuresFragmentMembersInjector.injectMembers(departuresFragment);
  }

  @Override
  public void inject(NearbyStopsFragment nearbyStopsFragment) {
    nearbyStopsFragmentMembersInjector.injectMembers(nearbyStopsFragment);
  }

  @Override
  public void inject(AlarmFragment alarmFragment) {
    alarmFragmentMembersInjector.injectMembers(alarmFragment);
  }

  @Override
  public void inject(SelectedFavoriteFragment selectedFavoriteFragment) {
    selectedFavoriteFragmentMembersInjector.injectMembers(selectedFavoriteFragment);
  }

  @Override
  public void inject(FavoriteLinesFragment favoriteLinesFragment) {
    favoriteLinesFragmentMembersInjector.injectMembers(favoriteLinesFragment);
  }

  @Override
  public void inject(LineFragment lineFragment) {
    lineFragmentMembersInjector.injectMembers(lineFragment);
  }

  @Override
  public void inject(StopFragment stopFragment) {
    stopFragmentMembersInjector.injectMembers(stopFragment);
  }

  @Override
  public void inject(FavoriteStopsFragment favoriteStopsFragment) {
    favoriteStopsFragmentMembersInjector.injectMembers(favoriteStopsFragment);
  }

  @Override
  public void inject(Alarm alarm) {
    alarmMembersInjector.injectMembers(alarm);
  }

  /**
   * Collects module objects before build(). Each setter rejects null through
   * Preconditions.checkNotNull, which throws NullPointerException, and returns this for chaining.
   * Calling a setter twice keeps the later module.
   */
  public static final class Builder {
    private LocationServiceModule locationModule;

    private NetworkModule journeyPlannerModule;

    private EventBusModule busModule;

    private ApplicationModule settingsModule;

    private StorageServiceModule storageModule;

    private AdServiceModule adModule;

    private MqttModule mqttModule;

    private LockServiceModule alarmModule;

    private Builder() {}

    /**
     * Checks run in field order, so only the first missing required module is reported. For
     * example, with both locationModule and alarmModule unset, the message names
     * LocationServiceModule. Defaults for bus, ad and mqtt are written into the builder itself, so
     * a later build() on the same builder reuses those module objects but creates fresh
     * DoubleCheck caches.
     */
    public AppComponent build() {
      if (locationModule == null) {
        // The message is the module's canonical class name followed by " must be set". If
        // locationModule is missing, for example, it reads "com.fenvario.di2.LocationServiceModule
        // must be set".
        throw new IllegalStateException(
            LocationServiceModule.class.getCanonicalName() + " must be set");
      }
      if (journeyPlannerModule == null) {
        throw new IllegalStateException(
            NetworkModule.class.getCanonicalName() + " must be set");
      }
      if (busModule == null) {
        // Optional: a default EventBusModule is created instead of throwing.
        this.busModule = new EventBusModule();
      }
      if (settingsModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (storageModule == null) {
        throw new IllegalStateException(
            StorageServiceModule.class.getCanonicalName() + " must be set");
      }
      if (adModule == null) {
        this.adModule = new AdServiceModule();
      }
      if (mqttModule == null) {
        this.mqttModule = new MqttModule();
      }
      if (alarmModule == null) {
        throw new IllegalStateException(
            LockServiceModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    /**
     * This one module feeds four providers: the HTTP client, the journey planner service, the
     * nearby stops wrapper and the JSON blob service.
     */
    public Builder journeyPlannerModule(NetworkModule journeyPlannerModule) {
      this.journeyPlannerModule = Preconditions.checkNotNull(journeyPlannerModule);
      return this;
    }

    /**
     * Feeds both the Application provider and the settings service, so it stands in for two
     * dependencies.
     */
    public Builder settingsModule(ApplicationModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

    public Builder locationModule(LocationServiceModule locationModule) {
      this.locationModule = Preconditions.checkNotNull(locationModule);
      return this;
    }

    public Builder busModule(EventBusModule busModule) {
      this.busModule = Preconditions.checkNotNull(busModule);
      return this;
    }

    public Builder storageModule(StorageServiceModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    public Builder mqttModule(MqttModule mqttModule) {
      this.mqttModule = Preconditions.checkNotNull(mqttModule);
      return this;
    }

    public Builder adModule(AdServiceModule adModule) {
      this.adModule = Preconditions.checkNotNull(adModule);
      return this;
    }

    /**
     * Required. Without it build() throws, and the AlarmPopup and Alarm injectors would have no
     * wake-lock provider.
     */
    public Builder alarmModule(LockServiceModule alarmModule) {
      this.alarmModule = Preconditions.checkNotNull(alarmModule);
      return this;
    }
  }
}
