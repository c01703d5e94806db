/*
 * Shows a saved favorite route as a compact row using the geo-location component layout: short
 * name plus type text, a fixed "line" caption and a line icon. The route JSON and a divider flag
 * travel in the arguments. onCreateView injects the favorites store. onViewCreated then parses the
 * route, wires an overflow menu that removes the favorite and notifies the listener from
 * setSaveListener, and opens SummaryActivity on tap. Missing or unparsable data hides the row.
 */
package com.fenvario.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenvario.SummaryActivity;
import com.fenvario.model.Route;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

import static com.fenvario.utils.TransportUtils.MAPPER;

public class LineSaveFragment extends Fragment {

    /**
     * Key distinct from LineFragment's LINE, so the two argument formats are not confused.
     */
    private static final String LINE_SAVE = "LINE_SAVE";

    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";

    private Route line;

    private SaveRemovedListener listener;

    @Inject
    FavoritesHistoryStore storageService;

    public static LineSaveFragment newInstance(Route line, boolean isLastElement) {

        LineSaveFragment fragment = new LineSaveFragment();

        Bundle arguments = new Bundle();
        try {
            // On failure no LINE_SAVE entry is stored and the row is later hidden; the divider
            // flag is still stored.
            arguments.putString(LINE_SAVE, MAPPER.writeValueAsString(line));
        } catch (JsonProcessingException jsonException) {
            FirebaseCrash.report(jsonException);
        }
        arguments.putBoolean(HIDE_DIVIDER, isLastElement);
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // storageService is injected here, before onViewCreated wires the remove action that uses
        // it.
        View view = inflater.inflate(R.layout.component_geo_location, container, false);

        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments.containsKey(LINE_SAVE)) {

            try {
                line = MAPPER.readValue(arguments.getString(LINE_SAVE), Route.class);

                TextView label = view.findViewById(R.id.primary_text);
                // getTypeText returns a string resource id resolved with getString, so a short
                // name "55" with a type text "Bus" gives "55 - Bus".
                label.setText(line.getShortName() + " - " + getString(TransportUtils.getTypeText(line)));

                TextView secondaryText = view.findViewById(R.id.secondary_text);
                secondaryText.setText(getString(R.string.line));


                final ImageButton moreButton = view.findViewById(R.id.moreButton);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupMenu popup = new PopupMenu(getContext(), moreButton);
                        popup.inflate(R.menu.menu_line_stop_favorite_save);
                        // Unlike LineFragment, the favorite is removed from storage even without a
                        // listener; only the notification depends on one. The literal "LINE"
                        // equals LineFragment.LINE.
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_remove_favorite:
                                        storageService.removeFavoriteLine(line);

                                        if (listener != null) {
                                            listener.onSaveRemoved(line, "LINE");
                                        }

                                        return true;
                                }
                                return false;
                            }
                        });
                        popup.show();

                    }
                });

                // Read inside the try, so the flag only takes effect once the route parsed.
                boolean hideDivider = arguments.getBoolean(HIDE_DIVIDER, false);
                if (hideDivider) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_line_circle);

                view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same hand-off as the LineFragment card: the current route is serialized
                        // again into DATA on each tap, and a serialization failure only prints the
                        // trace.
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

            } catch (Exception ex) {
                // Any exception while parsing or binding is reported, and the row is hidden below.
                FirebaseCrash.report(ex);
            }

        }

        View mainContainer = view.findViewById(R.id.main_content);
        mainContainer.setVisibility(View.GONE);

    }

    /**
     * Optional: without a listener the favorite is still removed, but the host is not told.
     */
    public void setSaveListener(SaveRemovedListener listener) {
        this.listener = listener;
    }

}
