/*
 * Renders one stop as a list row: the name with an optional code, a description, an icon and short
 * name per trip pattern, and a divider unless it is the last row. The stop arrives as JSON in the
 * arguments, together with the list type and the last-row flag. In favourite lists a more button
 * opens a popup whose remove action deletes the stop from FavoritesHistoryStore and notifies the
 * SaveRemovedListener. Tapping the row opens SummaryActivity with the stop's JSON.
 */
package com.fenvario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SummaryActivity;
import com.fenvario.model.Stop;
import com.fenvario.model.TripPattern;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

import javax.inject.Inject;

public class StopFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Public key for the stop's JSON; also used as the value of the TYPE extra sent to
     * SummaryActivity.
     */
    public static final String STOP = "STOP";
    private static final String TYPE = "TYPE";
    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";

    public enum StopListType {
        SEARCH,
        FAVORITE
    }

    @Inject
    FavoritesHistoryStore storageService;

    private Stop stop;
    private StopListType type;
    /**
     * Set through setListener; the remove action does nothing while it is null.
     */
    private SaveRemovedListener listener;


    /**
     * Unlike the other factories, a serialization error is thrown to the caller instead of being
     * reported here.
     */
    public static StopFragment newInstance(Stop stop, StopListType type, boolean isLastRow) throws JsonProcessingException {

        StopFragment fragment = new StopFragment();
        Bundle args = new Bundle();
        args.putString(STOP, TransportUtils.MAPPER.writeValueAsString(stop));
        args.putString(TYPE, type.name());
        args.putBoolean(HIDE_DIVIDER, isLastRow);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The empty public constructor lets Android recreate the fragment from its arguments.
     */
    public StopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dependencies are injected here, so storageService is ready before any menu click.
        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        if (!arguments.containsKey(STOP)) {
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
            return;
        }

        // Defaults to false when the flag is absent, so the divider stays visible.
        boolean hideDivider = arguments.getBoolean(HIDE_DIVIDER, false);

        try {

            // Defaults to SEARCH; a missing key keeps it, and a name valueOf cannot match is only
            // reported.
            type = StopListType.SEARCH;

            try {
                if (arguments.containsKey(TYPE)) {
                    type = StopListType.valueOf(arguments.getString(TYPE));
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }

            final ImageButton moreButton = (ImageButton) view.findViewById(R.id.moreButton);

            // Search rows get no menu; only favourite rows can be removed.
            if (type == StopListType.SEARCH) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), moreButton);
                        popup.inflate(R.menu.menu_line_stop_favorite_save);
                        // The fragment itself handles the menu clicks, in onMenuItemClick.
                        popup.setOnMenuItemClickListener(StopFragment.this);
                        popup.show();
                    }
                });
            }

            stop = TransportUtils.MAPPER.readValue(arguments.getString(STOP), Stop.class);

            LinearLayout transportsContainer = (LinearLayout) view.findViewById(R.id.transportsContainer);
            // Cleared first, so the container holds only the icons added below.
            transportsContainer.removeAllViews();

            if (stop.getPatterns() != null) {
                for (TripPattern pattern : stop.getPatterns()) {
                    // One small view per trip pattern, showing the route's icon and short name in
                    // the route's colour.
                    View legView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_route_leg_icon, null);
                    ((ImageView) legView.findViewById(R.id.legIcon)).setImageResource(TransportUtils.getIcon(pattern.getRoute()));
                    ((TextView) legView.findViewById(R.id.legText)).setText(pattern.getRoute().getShortName());
                    ((TextView) legView.findViewById(R.id.legText)).setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(pattern.getRoute()), null));
                    transportsContainer.addView(legView);
                }
            }

            ((TextView) view.findViewById(R.id.timeRange)).setText(stop.getName() +
                    Optional.fromNullable(stop.getCode()).transform(new Function<String, String>() {
                        // Used only when getCode is non-null: a stop named Central with code 1234
                        // shows Central (1234); a null code leaves just Central, through or("").
                        @Override
                        public String apply(String input) {
                            return " (" + input + ")";
                        }
                    }).or(""));

            ((TextView) view.findViewById(R.id.warningMessage)).setText(stop.getDesc());

            // The click sends TYPE set to the STOP key and DATA set to the stop's JSON; if
            // serialization fails, the activity still starts without DATA.
            view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SummaryActivity.class);
                    intent.putExtra(TYPE, STOP);
                    try {
                        intent.putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(stop));
                    } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            });

            // The last row in a list hides its divider.
            if (hideDivider) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }

        } catch (IOException e) {
            // Only IOException from reading the JSON is caught here, and it hides the row.
            FirebaseCrash.report(e);
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The favourite is removed only when a listener is set, and the listener then gets the
        // stop with STOP as its type; the click counts as handled either way.
        if (item.getItemId() == R.id.action_remove_favorite) {
            if (listener != null) {
                storageService.removeFavoriteStop(stop);
                listener.onSaveRemoved(stop, STOP);
            }
            return true;
        }
        return false;
    }

    public void setListener(SaveRemovedListener listener) {
        this.listener = listener;
    }
}
