/*
 * Renders one route as a summary card and opens SummaryActivity with the route JSON when the card
 * is tapped. The card shows the headsign of the selected pattern, the route icon, and the short
 * name and type text in the route color, along with the first and last stop names. The arguments
 * carry the route JSON, a display type and a divider flag. onCreateView injects the favorites
 * store before onViewCreated reads the arguments. In FAVORITE mode an overflow menu removes the
 * route from favorites and notifies the listener set through setListener. Missing or unparsable
 * route JSON hides the card.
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
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SummaryActivity;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fenvario.model.TripPattern;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import static com.fenvario.utils.TransportUtils.MAPPER;
import static com.fenvario.utils.TransportUtils.getColor;
import static com.fenvario.utils.TransportUtils.getIcon;
import static com.fenvario.utils.TransportUtils.getTypeText;

public class LineFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Public key, also passed to the listener as the kind tag when a favorite is removed.
     */
    public static final String LINE = "LINE";

    private static final String TYPE = "TYPE";

    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";

    private Route line;

    /**
     * Falls back to SEARCH when TYPE is absent or is not an enum name.
     */
    private LineDisplayType type;

    private SaveRemovedListener listener;

    @Inject
    FavoritesHistoryStore storageService;

    /**
     * SEARCH shows a plain card; FAVORITE adds the overflow button with the remove action.
     */
    public enum LineDisplayType {SEARCH, FAVORITE}

    /**
     * Unlike the other newInstance methods here, a serialization error propagates to the caller,
     * so no fragment is built without a route; isLastElement is stored as HIDE_DIVIDER.
     */
    public static LineFragment newInstance(Route line, LineDisplayType type, boolean isLastElement)
            throws JsonProcessingException {

        LineFragment fragment = new LineFragment();

        Bundle arguments = new Bundle();
        arguments.putString(LINE, MAPPER.writeValueAsString(line));
        // Stored by name and read back with valueOf in onViewCreated.
        arguments.putString(TYPE, type.name());
        arguments.putBoolean(HIDE_DIVIDER, isLastElement);
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // storageService is injected before this method returns, so the store is ready by the time
        // onViewCreated wires the remove action.
        View view = inflater.inflate(R.layout.fragment_line, container, false);

        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments.containsKey(LINE)) {

            boolean hideDivider = arguments.getBoolean(HIDE_DIVIDER, false);

            try {
                line = MAPPER.readValue(arguments.getString(LINE), Route.class);
                type = LineDisplayType.SEARCH;

                // A bad TYPE string is reported but does not abort the card; type keeps the SEARCH
                // default set just above.
                try {
                    if (arguments.containsKey(TYPE)) {
                        type = LineDisplayType.valueOf(arguments.getString(TYPE));
                    }
                } catch (Exception ex) {
                    FirebaseCrash.report(ex);
                }

                final ImageButton moreButton = view.findViewById(R.id.moreButton);
                if (type == LineDisplayType.FAVORITE) {
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PopupMenu popup = new PopupMenu(getContext(), moreButton);
                            popup.inflate(R.menu.menu_line_stop_favorite_save);
                            // Menu clicks go to this fragment's own onMenuItemClick.
                            popup.setOnMenuItemClickListener(LineFragment.this);
                            popup.show();

                        }
                    });
                } else {
                    moreButton.setVisibility(View.GONE);
                }

                // The headline uses the headsign of the pattern at the route's selected index in
                // its patterns list.
                Integer selectedPattern = line.getSelectedPattern();
                TripPattern lineTripPattern = line.getPatterns().get(selectedPattern);

                TextView lineTitle = view.findViewById(R.id.name);
                lineTitle.setText(lineTripPattern.getHeadsign());

                ImageView icon = view.findViewById(R.id.icon);
                icon.setImageResource(getIcon(line));

                TextView label = view.findViewById(R.id.label);
                label.setText(line.getShortName());
                label.setTextColor(ResourcesCompat.getColor(getResources(), getColor(line), null));

                // Within this block the name type refers to this TextView, not to the display-type
                // field.
                TextView type = view.findViewById(R.id.type);
                type.setText(getTypeText(line));
                type.setTextColor(ResourcesCompat.getColor(getResources(), getColor(line), null));

                // Stop names are optional: an empty stop list throws here, the message is logged
                // and the rest of the card still renders. With one stop, both labels show the same
                // name.
                try {
                    List<Stop> stops = line.getStops();
                    TextView firstStop = view.findViewById(R.id.firstStop);
                    firstStop.setText(stops.get(0).getName());

                    TextView lastStop = view.findViewById(R.id.lastStop);
                    lastStop.setText(stops.get(stops.size() - 1).getName());

                } catch (Exception ex) {
                    FirebaseCrash.log(ex.getMessage());
                }

                // The divider is hidden for the last card in a list, as passed through
                // isLastElement.
                if (hideDivider) {
                    View divider = view.findViewById(R.id.divider);
                    divider.setVisibility(View.GONE);
                }

               view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current line field is serialized again on each tap; if that fails,
                        // the trace is printed and the activity still starts, without DATA.
                        Intent intent = new Intent(getContext(), SummaryActivity.class);
                        intent.putExtra("TYPE", "LINE");

                        try {
                            intent.putExtra("DATA", MAPPER.writeValueAsString(line));
                        } catch (JsonProcessingException jsonException) {
                            jsonException.printStackTrace();
                        }

                        startActivity(intent);
                    }
                });

                return;

            } catch (IOException ex) {
                // Parse failures from readValue are reported, and then the card is hidden below.
                FirebaseCrash.report(ex);
            }

        }

        View mainContainer = view.findViewById(R.id.main_content);
        mainContainer.setVisibility(View.GONE);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only action_remove_favorite is handled, and other items return false. Removal from the
        // store happens only when a listener is set, and the listener receives the route with the
        // kind "LINE".
        switch (item.getItemId()) {
            case R.id.action_remove_favorite:
                if (listener != null) {
                    storageService.removeFavoriteLine(line);
                    listener.onSaveRemoved(line, LINE);
                }
                return true;
        }

        return false;
    }

    /**
     * The host sets this; without it the remove action does nothing.
     */
    public void setListener(SaveRemovedListener listener) {
        this.listener = listener;
    }
}
