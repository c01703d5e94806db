/*
 * Declares the injection entry points for the app: one inject overload per activity, fragment and
 * the Alarm class, each filling the fields of an instance that already exists. AppComponentImpl
 * answers each overload by handing the instance to a members injector built from shared providers.
 * Callers get the interface from AppComponentImpl.builder().build() and call inject on an object
 * before using its injected fields.
 */
package com.fenvario.di;

import com.fenvario.AddressSelectActivity;
import com.fenvario.Alarm;
import com.fenvario.AlarmPopup;
import com.fenvario.OpenShareActivity;
import com.fenvario.RequestActivity;
import com.fenvario.SearchActivity;
import com.fenvario.SummaryActivity;
import com.fenvario.fragments.AddressFragment;
import com.fenvario.fragments.AlarmFragment;
import com.fenvario.fragments.AlertsFragment;
import com.fenvario.fragments.DeparturesFragment;
import com.fenvario.fragments.FavoriteLinesFragment;
import com.fenvario.fragments.FavoriteStopsFragment;
import com.fenvario.fragments.FavoritesFragment;
import com.fenvario.fragments.JourneyTimePickerFragment;
import com.fenvario.fragments.LineFragment;
import com.fenvario.fragments.LineSaveFragment;
import com.fenvario.fragments.LineSearchFragment;
import com.fenvario.fragments.LineTitleFragment;
import com.fenvario.fragments.NearbyStopsFragment;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.fragments.RouteSaveFragment;
import com.fenvario.fragments.RouteSearchFragment;
import com.fenvario.fragments.RouteTitleFragment;
import com.fenvario.fragments.SelectedFavoriteFragment;
import com.fenvario.fragments.StopFragment;
import com.fenvario.fragments.StopSaveFragment;
import com.fenvario.fragments.StopSearchFragment;
import com.fenvario.fragments.StopTitleFragment;
import com.fenvario.utils.LocationListenerActivity;

/**
 * Java picks an overload by the argument's compile-time type. A reference typed as a supertype
 * reaches only the overload for that supertype, which fills fewer fields than the one for the
 * exact class.
 */
public interface AppComponent {

    void inject(LocationListenerActivity activity);
    void inject(AddressSelectActivity activity);
    void inject(SearchActivity activity);
    void inject(SummaryActivity activity);
    void inject(OpenShareActivity activity);
    void inject(AlarmPopup activity);
    void inject(RequestActivity activity);
    void inject(AddressFragment fragment);
    void inject(JourneyTimePickerFragment fragment);
    void inject(RecentAddressesFragment fragment);
    void inject(FavoritesFragment fragment);
    void inject(RouteSearchFragment fragment);
    void inject(RouteSaveFragment fragment);
    void inject(LineSearchFragment fragment);
    void inject(LineTitleFragment fragment);
    void inject(LineSaveFragment fragment);
    void inject(AlertsFragment fragment);
    void inject(StopSearchFragment fragment);
    void inject(StopTitleFragment fragment);
    void inject(RouteTitleFragment fragment);
    void inject(StopSaveFragment fragment);
    void inject(DeparturesFragment fragment);
    void inject(NearbyStopsFragment fragment);
    void inject(AlarmFragment fragment);
    void inject(SelectedFavoriteFragment fragment);
    void inject(FavoriteLinesFragment fragment);
    void inject(LineFragment fragment);
    void inject(StopFragment fragment);
    void inject(FavoriteStopsFragment fragment);
    /**
     * Alarm is the only parameter here that is not an activity or a fragment. Its injector
     * supplies the wake-lock and settings services.
     */
    void inject(Alarm receiver);

}
