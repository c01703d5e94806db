/*
 * Shows a saved or recent route as one list row labelled "origin - destination", and lets the user
 * search it again, remove it or add a home screen shortcut for it. newInstance stores the
 * serialized route plus flags for hiding the divider and choosing the recent-route menu.
 * onViewCreated deserializes the route and wires the row and menu listeners. storageService is
 * injected in onCreateView, so the menu actions rely on that step having run. After a removal the
 * optional SaveRemovedListener is told, with type "ROUTE", so its owner can react.
 */
package com.fenvario.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SearchActivity;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

public class RouteSaveFragment extends Fragment {
    private static final String ROUTE_SAVE = "ROUTE_SAVE";
    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";
    private static final String RECENT = "RECENT";
    /**
     * Set in onViewCreated and shared by the menu actions, the shortcut builder and the row click,
     * which all work on this one instance, including the ReverseLocation changes made during
     * binding.
     */
    private Route routeSave;

    /**
     * Filled by the journey planner component's inject call in onCreateView and null before it.
     */
    @Inject
    FavoritesHistoryStore storageService;

    public static RouteSaveFragment newInstance(Route route,
                                                boolean hideDivider, boolean recent) {
        RouteSaveFragment fragment = new RouteSaveFragment();
        Bundle args = new Bundle();
        // A serialization failure is reported and ROUTE_SAVE is left out, which makes
        // onViewCreated hide the row; the two flags are still stored.
        try {
            args.putString(ROUTE_SAVE, route.serialize());
        } catch (JsonProcessingException e) {
            FirebaseCrash.report(e);
        }
        args.putBoolean(HIDE_DIVIDER, hideDivider);
        args.putBoolean(RECENT, recent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflated = inflater.inflate(R.layout.component_geo_location, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return inflated;
    }

    @Override
    public void onViewCreated(final View inflated, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle.containsKey(ROUTE_SAVE)) {
            try {
                routeSave = Route.deserialize(bundle.getString(ROUTE_SAVE));

                final String firstPos;
                // An end point that is a ReverseLocation is shown as the localized "my location"
                // text, and its reverse location is set to null on the parsed object; the search,
                // removal and shortcut below all receive that changed object.
                if (routeSave.getFrom() instanceof ReverseLocation) {
                    firstPos = getString(R.string.my_location);
                    ((ReverseLocation) routeSave.getFrom()).setReverseLocation(null);
                } else {
                    firstPos = routeSave.getFrom().getFullText();
                }
                final String secondPos;
                if (routeSave.getTo() instanceof ReverseLocation) {
                    secondPos = getString(R.string.my_location);
                    ((ReverseLocation) routeSave.getTo()).setReverseLocation(null);
                } else {
                    secondPos = routeSave.getTo().getFullText();
                }
                ((TextView) inflated.findViewById(R.id.primary_text)).setText(firstPos + " - " + secondPos);
                ((TextView) inflated.findViewById(R.id.secondary_text)).setText(getString(R.string.route));

                // Picks which menu the more button opens: the favourite-route menu when false, the
                // recent-route menu when true.
                final boolean recent = bundle.getBoolean(RECENT, false);

                final ImageButton moreButton = (ImageButton) inflated.findViewById(R.id.moreButton);

                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), moreButton);
                        if(!recent)
                            popupMenu.inflate(R.menu.menu_route_save);
                        else
                            popupMenu.inflate(R.menu.menu_recent_route_save);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Each handled item returns true to mark the click consumed; any
                                // other id falls through to false.
                                switch (menuItem.getItemId()) {
                                    case R.id.action_remove_favorite:
                                        // The store is changed first and the listener told after;
                                        // when no listener is set, only the store changes.
                                        storageService.removeFavoriteRoute(routeSave);
                                        if (listener != null) {
                                            listener.onSaveRemoved(routeSave, "ROUTE");
                                        }
                                        return true;
                                    case R.id.action_remove_recent_route:
                                        storageService.removeRecentRoute(routeSave);
                                        if (listener != null) {
                                            listener.onSaveRemoved(routeSave, "ROUTE");
                                        }
                                        return true;
                                    case R.id.action_create_shortcut:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle(getString(R.string.shortcut_name));
                                        // The text field starts with the row's label, so
                                        // confirming without edits names the shortcut "origin -
                                        // destination".
                                        final EditText input = new EditText(getContext());
                                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                                        input.setText(firstPos + " - " + secondPos);
                                        builder.setView(input);

                                        builder.setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        String shortName = input.getText().toString();
                                                        createShortCut(shortName);
                                                    }
                                                });
                                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        builder.show();
                                        return true;
                                }
                                return false;
                            }

                            // Builds an INSTALL_SHORTCUT broadcast whose shortcut opens
                            // SearchActivity with both serialized end points and DEPARTURE set to
                            // true. If serializing fails the error is reported and the broadcast
                            // is still sent, carrying only the extras added before the failure.
                            public void createShortCut(final String shortName) {
                                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getContext(), R.drawable.ic_route_circle);
                                Intent shortcutIntent = new Intent();
                                Intent intent = new Intent(getContext(), SearchActivity.class);
                                try {
                                    intent.putExtra("FROM", routeSave.getFrom().serialize());
                                    intent.putExtra("TO", routeSave.getTo().serialize());
                                    intent.putExtra("DEPARTURE", true);
                                } catch (Exception e) {
                                    FirebaseCrash.report(e);
                                }
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortName);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                getContext().sendBroadcast(shortcutIntent);
                            }
                        });
                        popupMenu.show();
                    }
                });
                // The divider stays visible unless HIDE_DIVIDER was stored as true.
                if (bundle.getBoolean(HIDE_DIVIDER, false)) {
                    inflated.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                ((ImageView) inflated.findViewById(R.id.icon)).setImageResource(R.drawable.ic_route_circle);
                inflated.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A row tap starts a new search between this route's two end points.
                        SearchActivity.startSearchActivity(getContext(), routeSave.getFrom(), routeSave.getTo(), null, true);
                    }
                });
            } catch (Exception e) {
                // Any failure while binding, such as an unreadable serialized route, is reported
                // and hides the row's main content.
                FirebaseCrash.report(e);
                inflated.findViewById(R.id.main_content).setVisibility(View.GONE);
            }
        } else {
            inflated.findViewById(R.id.main_content).setVisibility(View.GONE);
        }

    }

    /**
     * Optional; while it is null, removals only update storageService.
     */
    private SaveRemovedListener listener;

    public void setSaveListener(SaveRemovedListener listener) {
        this.listener = listener;
    }

}
