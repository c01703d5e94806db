/*
 * Shows a header for one transit line, with its long name, icon, short label, type text and a
 * favorite toggle. newInstance stores the route as JSON in the arguments. onCreateView injects
 * storageService, and onViewCreated then parses the JSON, fills the views and reads storageService
 * for the favorite state, so injection must happen first. If the key is missing or any step
 * throws, the error is reported and main_content is hidden instead.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.model.Route;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

public class LineTitleFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the route serialized with TransportUtils.MAPPER.
     */
    private static final String LINE = "LINE";
    private Route line;
    /**
     * Stays null until the inject call in onCreateView fills it; onViewCreated and the click
     * listener both read it.
     */
    FavoritesHistoryStore storageService;


    public LineTitleFragment() {}

    public static LineTitleFragment newInstance(Route route) {
        LineTitleFragment fragment = new LineTitleFragment();
        Bundle bundle = new Bundle();
        try {
            // If serialization fails, the error is reported and the bundle is left without LINE,
            // so onViewCreated later hides the header.
            bundle.putString(LINE, TransportUtils.MAPPER.writeValueAsString(route));
        } catch (JsonProcessingException e) {
            FirebaseCrash.report(e);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here (false); the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_line_header, container, false);
        ((BussitApplication) getActivity().getApplication())
                .getJourneyPlannerComponent()
                .inject(this);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle.containsKey(LINE)) {
            try {
                // Any exception from parsing, view lookup or the store lands in the catch below
                // and falls through to hiding main_content.
                line = TransportUtils.MAPPER.readValue(bundle.getString(LINE), Route.class);
                ((TextView) view.findViewById(R.id.name)).setText(line.getLongName());
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(TransportUtils.getIcon(line));
                ((TextView) view.findViewById(R.id.label)).setText(line.getShortName());
                ((TextView) view.findViewById(R.id.label)).setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(line), null));
                ((TextView) view.findViewById(R.id.type)).setText(TransportUtils.getTypeText(line));
                ((TextView) view.findViewById(R.id.type)).setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(line), null));

                // Sets only the initial icon; the click handler re-reads the store on each tap.
                boolean isFavorite = storageService.hasFavoriteLine(line);

                final ImageButton imageButton = (ImageButton) view.findViewById(R.id.favoriteButton);
                imageButton.setImageResource(isFavorite?R.drawable.ic_heart_grey600_36dp:R.drawable.ic_heart_outline_grey600_36dp);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the stored state at click time rather than the value captured when
                        // the view was built, so the toggle follows the store.
                        boolean isFavorite = storageService.hasFavoriteLine(line);
                        if(isFavorite) {
                            storageService.removeFavoriteLine(line);
                            Snackbar.make(getView(), getString(R.string.remove_favorites, line.getShortName()),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        } else {
                            storageService.addFavoriteLine(line);
                            Snackbar.make(getView(), getString(R.string.add_favorites, line.getShortName()),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        }

                        // isFavorite still holds the state before the click, so its negation is
                        // the new state: true (favorite) becomes removed and shows the outline
                        // heart.
                        imageButton.setImageResource(!isFavorite?R.drawable.ic_heart_grey600_36dp:R.drawable.ic_heart_outline_grey600_36dp);
                    }
                });

                // Skips the hide below once the header was filled successfully.
                return;
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        // Reached when the arguments lack LINE or when anything in the try block threw.
        view.findViewById(R.id.main_content).setVisibility(View.GONE);
    }
}
