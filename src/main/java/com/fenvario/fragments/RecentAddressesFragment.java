/*
 * Provides an address-picking panel with rows for my location and pick-from-map, plus lists of
 * favorite and recent addresses. Each choice goes up to one listener set through
 * setAddressListener. The child AddressFragments report back to this fragment, which forwards
 * every AddressPickListener callback to that listener when it is non-null. Picking from the map
 * launches SummaryActivity for a result and deserializes the returned geocode. storageService is
 * injected in onCreateView and used by onViewCreated and by the popup menu, which saves my
 * location as the default from or to.
 */
package com.fenvario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SummaryActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;

import java.util.List;

public class RecentAddressesFragment extends Fragment implements  AddressListenable, AddressPickListener, PopupMenu.OnMenuItemClickListener {
    private static final String ADDRESS = "ADDRESS";
    /**
     * SELECT is sent as the TYPE extra to SummaryActivity; GEOCODE is the result extra read in
     * onActivityResult.
     */
    public static final String SELECT = "SELECT";
    public static final String GEOCODE = "GEOCODE";
    /**
     * Stays null until setAddressListener is called; picks made before then are dropped by the
     * null checks.
     */
    private AddressPickListener listener = null;
    /**
     * Text shown as the secondary line of the my-location row.
     */
    private String address;
    /**
     * LOCATION is the request code for the map pick; SUCCESS is the result code that
     * onActivityResult accepts.
     */
    private static final int LOCATION = 500;
    public static final int SUCCESS = 501;

    public RecentAddressesFragment() {
    }

    public static RecentAddressesFragment newInstance(String address) {
        RecentAddressesFragment fragment = new RecentAddressesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS, address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets this fragment as the listener on every child that implements AddressListenable, so
        // children already created report through this fragment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment: fragments){
                if(fragment != null && fragment instanceof AddressListenable) {
                    ((AddressListenable) fragment).setAddressListener(this);
                }
            }
        }
    }

    FavoritesHistoryStore storageService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BussitApplication) getActivity().getApplication())
                .getJourneyPlannerComponent()
                .inject(this);
        // Inflation comes after injection, so storageService is ready by onViewCreated.
        View view = inflater.inflate(R.layout.component_address_search_default, container, false);
        View mapLocation = view.findViewById(R.id.map_location);
        ((ImageView) mapLocation.findViewById(R.id.icon)).setImageResource(R.drawable.ic_map_circle);
        ((TextView) mapLocation.findViewById(R.id.primary_text)).setText(getText(R.string.select_from_map));
        // The map row shows only its primary text.
        mapLocation.findViewById(R.id.secondary_text).setVisibility(View.GONE);
        return view;
    }

    /**
     * Without a view, only the field changes. onViewCreated shows the field later, unless the
     * ADDRESS argument replaces it first.
     */
    public void setAddressText(String address) {
        this.address = address;
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.my_location).findViewById(R.id.secondary_text)).setText(address);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with any result code other than SUCCESS, are
        // ignored.
        if(requestCode == LOCATION){
            if(resultCode == SUCCESS) {
                String stringGeoCode = data.getStringExtra(GEOCODE);
                try {
                    // A deserialization failure is swallowed silently, and no address is picked.
                    GeoCode geoCode = GeoCode.deserialize(stringGeoCode);
                    if (listener != null) {
                        listener.addressPicked(geoCode);
                    }
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        view.findViewById(R.id.my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The my-location row reports a new ReverseLocation instead of a stored
                    // geocode.
                    listener.addressPicked(new ReverseLocation());
                }
            }
        });

        view.findViewById(R.id.map_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SummaryActivity.class);
                // The selected location comes back through onActivityResult under request code
                // LOCATION.
                intent.putExtra("TYPE", SELECT);
                intent.putExtra("EXPAND_ONLY", true);
                startActivityForResult(intent, LOCATION);
            }
        });

        final ImageButton moreButton = (ImageButton) view.findViewById(R.id.my_location).findViewById(R.id.moreButton);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), moreButton);
                popup.inflate(R.menu.menu_my_location);
                // Menu choices are handled by onMenuItemClick in this fragment.
                popup.setOnMenuItemClickListener(RecentAddressesFragment.this);
                popup.show();
            }
        });

        Bundle bundle = getArguments();
        // newInstance always puts ADDRESS, even when it is null; TextUtils.isEmpty below treats
        // null and "" alike and skips them.
        if (bundle.containsKey(ADDRESS)) {
            address = bundle.getString(ADDRESS);
        }
        if (!TextUtils.isEmpty(address)) {
            setAddressText(address);
        }
        // Addresses restored with the view (after rotation) are removed, so each shows once.
        FragmentTransaction restored = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            restored.remove(fragment);
        }
        // commitNow applies the removal synchronously, so the two addGeoCodings calls below start
        // from empty containers.
        restored.commitNow();
        // Favorites are added before recents, each in its own synchronous transaction.
        addGeoCodings(view, true);
        addGeoCodings(view, false);
    }

    /**
     * Chooses the container and the stored list from isFavorite, then adds one AddressFragment per
     * geocode in list order, with this fragment as its listener. A null or empty list hides the
     * container instead.
     */
    private void addGeoCodings(View view, boolean isFavorite) {
        int res;
        if(isFavorite) {
            res = R.id.favorites_container;
        } else {
            res = R.id.recents_container;
        }

        List<GeoCode> geoCodings;
        if(isFavorite) {
            geoCodings = storageService.getFavoriteGeoCodings();
        } else {
            geoCodings = storageService.getRecentGeoCodings();
        }
        AddressFragment.AddressType addressType = isFavorite?AddressFragment.AddressType.FAVORITE:AddressFragment.AddressType.RECENT;

        if(geoCodings != null && !geoCodings.isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < geoCodings.size(); i++){
                GeoCode code = geoCodings.get(i);
                // The last argument is true only for the final item. For example, with 3 recents
                // at indices 0, 1 and 2, only index 2 gets true.
                AddressFragment fragment = AddressFragment.newInstance(code, addressType, i == geoCodings.size() - 1);
                fragment.setAddressListener(this);
                transaction.add(res, fragment);
            }
            view.findViewById(res).setVisibility(View.VISIBLE);
            transaction.commitNow();
        } else {
            view.findViewById(res).setVisibility(View.GONE);
        }
    }

    @Override
    public void setAddressListener(AddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFrom(GeoCode geoCode) {}

    @Override
    public void setTo(GeoCode geoCode) {}

    @Override
    public void addressPicked(GeoCode geoCode) {
        if (listener != null) {
            listener.addressPicked(geoCode);
        }
    }

    @Override
    public void addressTextPicked(String text) {
        if (listener != null) {
            listener.addressTextPicked(text);
        }
    }

    @Override
    public void favorited(GeoCode geoCode) {
        if (listener != null) {
            listener.favorited(geoCode);
        }
    }

    @Override
    public void removedFavorite(GeoCode geoCode) {
        if (listener != null) {
            listener.removedFavorite(geoCode);
        }
    }

    @Override
    public void setDefaultFrom(GeoCode geoCode) {
        if (listener != null) {
            listener.setDefaultFrom(geoCode);
        }
    }

    @Override
    public void setDefaultTo(GeoCode geoCode) {
        if (listener != null) {
            listener.setDefaultTo(geoCode);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_set_default_from:
                // Stores a ReverseLocation as the default rather than a fixed address. The
                // snackbar names it with the my_location string.
                storageService.setDefaultFrom(new ReverseLocation());
                Snackbar.make(getView(), getString(R.string.set_as_default_from,getString(R.string.my_location)),
                        Snackbar.LENGTH_LONG)
                        .show();
                return true;
            case R.id.action_set_default_to:
                storageService.setDefaultTo(new ReverseLocation());
                Snackbar.make(getView(), getString(R.string.set_as_default_to,getString(R.string.my_location)),
                        Snackbar.LENGTH_LONG)
                        .show();
                return true;
            default:
                // Any other item falls back to Fragment.onOptionsItemSelected, which returns false
                // unless a subclass overrides it.
                return super.onOptionsItemSelected(item);
        }
    }
}
