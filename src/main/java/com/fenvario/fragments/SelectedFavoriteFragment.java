/*
 * Lists saved routes, either favourites or recent ones depending on the type argument, as one
 * RouteSaveFragment child per route inside a container. The list is rebuilt from
 * FavoritesHistoryStore when the view is created, on every resume and whenever a child reports a
 * removal: all child fragments are removed, then fresh ones are added in one transaction. Address
 * callbacks go to an optional listener set through setAddressListener. The exceptions are
 * addressPicked, which starts SearchActivity itself, and removedFavorite, which also rebuilds the
 * list.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SearchActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;
import com.fenvario.utils.SaveRemovedListener;

import java.util.List;

import javax.inject.Inject;

public class SelectedFavoriteFragment extends Fragment implements AddressListenable, AddressPickListener, SaveRemovedListener {

    /**
     * Argument key holding the enum constant's name; onViewCreated turns it back with valueOf.
     */
    private static final String TYPE = "TYPE";

    public enum RouteListType {
        FAVORITE_ROUTE,
        RECENT_ROUTE
    }

    @Inject
    FavoritesHistoryStore storageService;

    private RouteListType type;

    private String address;

    /**
     * Stays null until setAddressListener is called; the forwarding methods drop calls while it is
     * null.
     */
    private AddressPickListener listener = null;

    public static SelectedFavoriteFragment newInstance(RouteListType type) {

        SelectedFavoriteFragment fragment = new SelectedFavoriteFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on each resume, so changes made to the store while this screen was not shown
        // appear.
        setFavorites();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        // Injection comes before inflating, so storageService is ready when onViewCreated lists
        // the routes.
        View view = inflater.inflate(R.layout.fragment_selected_favorites, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // Missing arguments fall back to the favourite list.
        if (arguments != null && arguments.containsKey(TYPE)) {
            type = RouteListType.valueOf(arguments.getString(TYPE));
        } else {
            type = RouteListType.FAVORITE_ROUTE;
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(type == RouteListType.FAVORITE_ROUTE ? R.string.favorite_routes : R.string.recent_routes));

        setFavorites();
    }

    /**
     * Does nothing until a view exists, since both steps need the layout; otherwise it clears the
     * container and fills it again.
     */
    private void setFavorites() {
        View view = getView();

        if (view != null) {
            removeFragments();
            addRouteSaves(view);
        }
    }

    /**
     * commitNow applies the removals at once, so addRouteSaves starts from an empty container;
     * null entries in the fragment list are skipped.
     */
    public void removeFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commitNow();
        FragmentManagerIndices.reorderIndices(getChildFragmentManager());
    }

    private void addRouteSaves(View view) {
        List<Route> routeSaves;

        if (type == RouteListType.FAVORITE_ROUTE)
            routeSaves = storageService.getFavoriteRoutes();
        else
            routeSaves = storageService.getRecentRoutes();

        // A null or empty list hides the container; the old children were already removed.
        if (routeSaves == null || routeSaves.isEmpty()) {
            view.findViewById(R.id.container).setVisibility(View.GONE);

        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            for (int i = 0; i < routeSaves.size(); i++) {
                Route routeSave = routeSaves.get(i);
                // The second flag is true only for the last row, e.g. i == 2 when there are 3
                // routes; the third is true only for the recent list.
                RouteSaveFragment routeFragment = RouteSaveFragment.newInstance(routeSave, i == routeSaves.size() - 1, type == RouteListType.RECENT_ROUTE);
                // Children report removals back here, which triggers a full rebuild.
                routeFragment.setSaveListener(this);
                fragmentTransaction.add(R.id.container, routeFragment);
            }

            view.findViewById(R.id.container).setVisibility(View.VISIBLE);
            // Committed at once, so the new rows exist before this method returns.
            fragmentTransaction.commitNow();
        }
    }

    @Override
    public void onSaveRemoved(Object save, String type) {
        setFavorites();
    }

    @Override
    public void setAddressListener(AddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void addressPicked(GeoCode address) {
        // Not forwarded to the listener: it starts SearchActivity directly, passing a new
        // ReverseLocation together with the picked address.
        SearchActivity.startSearchActivity(getContext(), new ReverseLocation(), address, null, true);
    }

    @Override
    public void addressTextPicked(String address) {
        if (listener != null)
            listener.addressTextPicked(address);
    }

    @Override
    public void favorited(GeoCode address) {
        if (listener != null)
            listener.favorited(address);
    }

    @Override
    public void removedFavorite(GeoCode address) {
        // The list is rebuilt before the listener hears of the removal.
        setFavorites();
        if (listener != null)
            listener.removedFavorite(address);
    }

    @Override
    public void setDefaultFrom(GeoCode address) {
        if (listener != null)
            listener.setDefaultFrom(address);
    }

    @Override
    public void setDefaultTo(GeoCode address) {
        if (listener != null)
            listener.setDefaultTo(address);
    }

    @Override
    public void setFrom(GeoCode address) {
        if (listener != null)
            listener.setFrom(address);
    }

    @Override
    public void setTo(GeoCode address) {
        if (listener != null)
            listener.setTo(address);
    }
}
