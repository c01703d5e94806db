/*
 * Shows one address as a row and routes user actions on it to an AddressPickListener and to
 * FavoritesHistoryStore. newInstance stores the GeoCode as JSON in the arguments along with its
 * AddressType and a divider flag. onViewCreated reads these back, fills the row and chooses which
 * popup menu and whether an edit button appear. onMenuItemClick updates the store for favorite and
 * default actions, then notifies the listener if one is set. onSaveInstanceState and
 * onActivityCreated carry the GeoCode across recreation.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.geocode.GeoCode;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

public class AddressFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, AddressListenable {

    /**
     * Keys for the argument Bundle; GEOLOCATION also keys the saved-state Bundle and holds the
     * address as JSON text.
     */
    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";
    private static final String GEOLOCATION = "GEOLOCATION";

    private static final String TYPE = "TYPE";

    /**
     * Injected in onCreateView and used by the favorite and default-address menu actions.
     */
    FavoritesHistoryStore storageService;

    /**
     * Filled from the arguments in onViewCreated; onActivityCreated, which runs afterwards,
     * restores it from saved state only while it is still null.
     */
    private GeoCode geocoding = null;
    /**
     * Optional receiver of pick, favorite and from/to events; each use checks it for null, so a
     * row without a listener still opens its menus.
     */
    AddressPickListener listener = null;

    /**
     * Chooses the popup menu and the edit button: RECENT and FAVORITE show the edit button,
     * SETABLE_FAVORITE hides it.
     */
    public enum AddressType {
        RECENT,
        FAVORITE,
        SETABLE_FAVORITE
    }

    /**
     * A null geocoding leaves GEOLOCATION out, and onViewCreated then sets nothing up; a
     * serialization failure is reported and has the same effect. type must be non-null because its
     * name() is stored.
     */
    public static AddressFragment newInstance(GeoCode geocoding, AddressType type, boolean hideDivider) {
        AddressFragment fragment = new AddressFragment();

        Bundle args = new Bundle();
        try {
            if (geocoding != null) {
                args.putString(GEOLOCATION, TransportUtils.MAPPER.writeValueAsString(geocoding));
            }
        } catch (JsonProcessingException e) {
            FirebaseCrash.report(e);
        }
        args.putString(TYPE, type.name());
        args.putBoolean(HIDE_DIVIDER, hideDivider);
        fragment.setArguments(args);
        return fragment;
    }

    public AddressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection follows inflation, so storageService is set before onViewCreated registers any
        // click that uses it.
        View view = inflater.inflate(R.layout.component_geo_location, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
        return view;
    }

    @Override
    public void onViewCreated(View root, Bundle saved) {
        Bundle args = getArguments();
        // Without GEOLOCATION the row stays as inflated, with no text or listeners.
        if (args.containsKey(AddressFragment.GEOLOCATION)) {
            final AddressType type;
            // A missing TYPE falls back to RECENT; an unknown name makes valueOf throw
            // IllegalArgumentException.
            if (args.containsKey(AddressFragment.TYPE)) {
                type = AddressType.valueOf(args.getString(AddressFragment.TYPE));
            } else {
                type = AddressType.RECENT;
            }
            boolean hideDivider = args.getBoolean(AddressFragment.HIDE_DIVIDER, false);
            try {
                // Parses the JSON written by newInstance back into a GeoCode, reporting a parse
                // failure to crash reporting.
                geocoding = TransportUtils.MAPPER.readValue(args.getString(AddressFragment.GEOLOCATION), GeoCode.class);
            } catch (IOException e) {
                FirebaseCrash.report(e);
            }

            ImageView icon = root.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_address_circle);

            TextView primary = root.findViewById(R.id.primary_text);
            primary.setText(geocoding.getPrimaryText());

            View mainContent = root.findViewById(R.id.main_content);
            // The listener reads the geocoding field at click time, so it sees any value restored
            // later in onActivityCreated.
            mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.addressPicked(geocoding);
                    }
                }
            });

            TextView secondary = root.findViewById(R.id.secondary_text);
            secondary.setText(geocoding.getSecondaryText());

            // Declared final so the anonymous listener can anchor the popup to it.
            final ImageButton moreButton = root.findViewById(R.id.moreButton);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), moreButton);
                    // Each type inflates its own menu, and the item ids in that menu decide which
                    // onMenuItemClick branches can fire; the default branch matches RECENT.
                    switch (type) {
                        case RECENT:
                            popup.inflate(R.menu.menu_geocoding);
                            break;
                        case FAVORITE:
                            popup.inflate(R.menu.menu_favorite_geocoding);
                            break;
                        case SETABLE_FAVORITE:
                            popup.inflate(R.menu.menu_setable_favorite_geocoding);
                            break;
                        default:
                            popup.inflate(R.menu.menu_geocoding);
                            break;
                    }
                    // The fragment itself handles the chosen item in onMenuItemClick.
                    popup.setOnMenuItemClickListener(AddressFragment.this);
                    popup.show();
                }
            });

            ImageButton editButton = root.findViewById(R.id.editButton);
            // Editing passes only the primary text to the listener, not the whole GeoCode.
            if (type == AddressType.RECENT || type == AddressType.FAVORITE)  {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.addressTextPicked(geocoding.getPrimaryText());
                        }
                    }
                });
            } else {
                editButton.setVisibility(View.GONE);
            }

            // The divider stays visible unless newInstance was given hideDivider true.
            if (hideDivider) {
                root.findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works before or after the view is built, since click handlers read the field only when
     * clicked.
     */
    @Override
    public void setAddressListener(AddressPickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true for each handled id and false otherwise, so an unknown item is left to other
     * handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The store is updated before the listener callback, so a listener that reads the
            // store sees the new favorite state.
            case R.id.action_favorite:
                storageService.addFavoriteGeoCoding(geocoding);
                if (listener != null) {
                    listener.favorited(geocoding);
                }
                return true;
            case R.id.action_remove_favorite:
                storageService.removeFavoriteGeoCoding(geocoding);
                if (listener != null) {
                    listener.removedFavorite(geocoding);
                }
                return true;
            // Setting from or to only notifies the listener; nothing is stored.
            case R.id.action_set_from:
                if (listener != null) {
                    listener.setFrom(geocoding);
                }
                return true;
            case R.id.action_set_to:
                if (listener != null) {
                    listener.setTo(geocoding);
                }
                return true;
            // The default is stored, confirmed by a long Snackbar whose text embeds the primary
            // text, and only then passed to the listener.
            case R.id.action_set_default_from:
                storageService.setDefaultFrom(geocoding);
                String message = getString(R.string.set_as_default_from, geocoding.getPrimaryText());
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                if (listener != null) {
                    listener.setDefaultFrom(geocoding);
                }
                return true;
            case R.id.action_set_default_to:
                storageService.setDefaultTo(geocoding);
                // message is reused from the previous case because all switch cases share one
                // scope.
                message = getString(R.string.set_as_default_to, geocoding.getPrimaryText());
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                if (listener != null) {
                    listener.setDefaultTo(geocoding);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Saves the address under GEOLOCATION through GeoCode.serialize; a null geocoding saves
     * nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (geocoding != null) {
            try {
                bundle.putString(GEOLOCATION, geocoding.serialize());
            } catch (JsonProcessingException e) {
                FirebaseCrash.report(e);
            }
        }
    }

    /**
     * Runs after onViewCreated and restores from saved state only when geocoding is still null, so
     * a value parsed from the arguments takes precedence.
     */
    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        if (saved != null && saved.containsKey(GEOLOCATION)) {
            String asString = saved.getString(GEOLOCATION);
            if (asString != null && geocoding == null) {
                try {
                    geocoding = GeoCode.deserialize(asString);
                } catch (IOException e) {
                    FirebaseCrash.report(e);
                }
            }
        }
    }
}
