/*
 * Shows the user's saved favourites (saved routes, geocoded addresses, lines and stops) as child
 * fragments, each kind in its own container view. setFavorites rebuilds the whole screen from
 * FavoritesHistoryStore: it first clears every child fragment and then adds one per stored item.
 * The rebuild runs on resume, when the screen is shown, after any removal, and after the
 * delete-all confirmation. Child fragments report back to this fragment, which forwards address
 * events to an outer listener if one has been set. When searchScreen is true, only the saved
 * routes are shown.
 */
package com.fenvario.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SearchActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.model.Stop;
import com.fenvario.services.AdsHelper;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;
import com.fenvario.utils.SaveRemovedListener;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

public class FavoritesFragment extends Fragment implements PopupMenu.OnMenuItemClickListener,
        ScreenAction, AddressListenable, AddressPickListener, SaveRemovedListener{

    FavoritesHistoryStore storageService;
    AdsHelper adService;

    private AddressPickListener listener = null;

    private boolean searchScreen = false;

    private String address;

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        setFavorites();
    }

    /**
     * Injection runs here, before onViewCreated and onResume use adService and storageService.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adService.initializeAds(this);
    }

    private void setFavorites(){
        // getView is null before onCreateView and after the view is destroyed, so a rebuild then
        // does nothing.
        View v = getView();

        if(v != null) {
            // Clearing first keeps repeated rebuilds from stacking duplicate child fragments in
            // the containers.
            removeFragments();

            addRouteSaves(v);
            addGeoCodings(v);
            addLines(v);
            addStops(v);
        }
    }

    public void removeFragments() {
        // The list may be null or hold null slots, so both cases are skipped rather than passed to
        // remove.
        List<Fragment> frags = getChildFragmentManager().getFragments();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if(frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    trans.remove(f);
                }
            }
        }
        // The commit is synchronous, so all removals are done before the add methods begin new
        // transactions. reorderIndices runs only after that.
        trans.commitNow();
        FragmentManagerIndices.reorderIndices(getChildFragmentManager());
    }

    private void addGeoCodings(View v) {
        List<GeoCode> favorites = storageService.getFavoriteGeoCodings();
        // A null list, an empty list and the search screen all take the else branch. That hides
        // the container with GONE, so an empty section takes no space.
        if (favorites != null && !favorites.isEmpty() && !searchScreen) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < favorites.size(); i++) {
                GeoCode gc = favorites.get(i);
                AddressFragment fragment = AddressFragment.newInstance(
                        gc, AddressFragment.AddressType.SETABLE_FAVORITE, i == favorites.size()-1);
                fragment.setAddressListener(this);
                trans.add(R.id.favorites_container, fragment);
            }
            v.findViewById(R.id.favorites_container).setVisibility(View.VISIBLE);
            // All items of one section are added in a single transaction, and it is committed at
            // once, before the next section is built.
            trans.commitNow();
        } else {
            v.findViewById(R.id.favorites_container).setVisibility(View.GONE);
        }
    }

    private void addRouteSaves(View v) {
        List<Route> favorites = storageService.getFavoriteRoutes();
        // Saved routes skip the searchScreen check, so they are the only section still shown on
        // the search screen.
        if (favorites != null && !favorites.isEmpty()) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < favorites.size(); i++) {
                Route rs = favorites.get(i);
                RouteSaveFragment fragment = RouteSaveFragment.newInstance(rs, i == favorites.size()-1, false);
                fragment.setSaveListener(this);
                trans.add(R.id.routes_container, fragment);
            }
            v.findViewById(R.id.routes_container).setVisibility(View.VISIBLE);
            trans.commitNow();
        } else {
            v.findViewById(R.id.routes_container).setVisibility(View.GONE);
        }
    }

    private void addLines(View v) {
        List<com.fenvario.model.Route> favorites = storageService.getFavoriteLines();
        if (favorites != null && !favorites.isEmpty() && !searchScreen) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < favorites.size(); i++) {
                com.fenvario.model.Route ls = favorites.get(i);
                LineSaveFragment fragment = LineSaveFragment.newInstance(ls, i == favorites.size()-1);
                fragment.setSaveListener(this);
                trans.add(R.id.lines_container, fragment);
            }
            v.findViewById(R.id.lines_container).setVisibility(View.VISIBLE);
            trans.commitNow();
        } else {
            v.findViewById(R.id.lines_container).setVisibility(View.GONE);
        }
    }

    private void addStops(View v) {
        List<Stop> favorites = storageService.getFavoriteStops();
        if (favorites != null && !favorites.isEmpty() && !searchScreen) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < favorites.size(); i++) {
                Stop ss = favorites.get(i);
                StopSaveFragment fragment = StopSaveFragment.newInstance(ss, i == favorites.size()-1);
                fragment.setAddressListener(this);
                trans.add(R.id.stops_container, fragment);
            }
            v.findViewById(R.id.stops_container).setVisibility(View.VISIBLE);
            trans.commitNow();
        } else {
            v.findViewById(R.id.stops_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveRemoved(Object o, String name) {
        // Any removal reported by a route or line child rebuilds every section from the store.
        setFavorites();
    }

    @Override
    public void setAddressListener(AddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void addressPicked(GeoCode geoCode) {
        // Opens the search screen with a fresh ReverseLocation and the picked address. It does not
        // forward to the outer listener.
        SearchActivity.startSearchActivity(getContext(), new ReverseLocation(), geoCode, null, true);
    }

    @Override
    public void addressTextPicked(String text) {
        // This and the following forwarding methods do nothing until setAddressListener has
        // supplied an outer listener.
        if(listener != null) {
            listener.addressTextPicked(text);
        }
    }

    @Override
    public void favorited(GeoCode origin) {
        if(listener != null) listener.favorited(origin);
    }

    @Override
    public void removedFavorite(GeoCode address) {
        // The list is rebuilt before the outer listener hears of the removal.
        setFavorites();
        if(listener != null) listener.removedFavorite(address);
    }

    @Override
    public void setDefaultFrom(GeoCode origin) {
        if(listener != null) listener.setDefaultFrom(origin);
    }

    @Override
    public void setDefaultTo(GeoCode origin) {
        if(listener != null) listener.setDefaultTo(origin);
    }

    @Override
    public void setFrom(GeoCode origin) {
        if(listener != null) listener.setFrom(origin);
    }

    @Override
    public void setTo(GeoCode origin) {
        if(listener != null) listener.setTo(origin);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The two default items each store a new ReverseLocation as the default start or end. Any
        // other item goes to onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.action_set_default_from:
                storageService.setDefaultFrom(new ReverseLocation());
                return true;
            case R.id.action_set_default_to:
                storageService.setDefaultTo(new ReverseLocation());
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScreen() {
        setFavorites();
    }

    @Override
    public void performAction() {
        try {
            // Asks for confirmation first. Cancel passes a null listener, so it only closes the
            // dialog.
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.delete_all_favorites))
                    .setTitle(getString(R.string.warning))
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears all four favourite categories, then rebuilds so that every
                            // section becomes hidden.
                            storageService.removeFavoriteGeoCodings();
                            storageService.removeFavoriteRoutes();
                            storageService.removeFavoriteLines();
                            storageService.removeFavoriteStops();
                            setFavorites();
                        }
                    })
                    .setNegativeButton(R.string.picker_cancel, null)
                    .create()
                    .show();
        }catch(Exception e) {
            // An exception while building or showing the dialog is sent to crash reporting instead
            // of escaping performAction.
            FirebaseCrash.report(e);
        }
    }

    @Override
    public int getActionIcon() {
        return R.drawable.ic_delete_white_36dp;
    }
}
