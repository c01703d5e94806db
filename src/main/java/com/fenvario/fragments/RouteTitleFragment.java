/*
 * Shows the header of a planned route: origin and destination labels, journey time, walking
 * distance and first transport departure, plus buttons that toggle the route as a favourite and
 * share it. The route search arrives as a serialized string in the fragment arguments, is rebuilt
 * in onViewCreated and kept in a field for the click handlers. Sharing compresses the serialized
 * search into a PlaceData and uploads it through the injected blob service while a cancellable
 * progress dialog is shown. A response posts an ItemData on the event bus; onShareEvent,
 * registered only between onResume and onPause, dismisses the dialog and opens a share chooser
 * with a link built from the returned id.
 */
package com.fenvario.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.event.ItemData;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PlaceData;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Itinerary;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.google.firebase.crash.FirebaseCrash;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;

public class RouteTitleFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the serialized RouteSearch; onViewCreated treats
     * its absence as nothing to show.
     */
    private static final String ROUTE_SEARCH = "ROUTE_SEARCH";

    /**
     * Rebuilt from the arguments in onViewCreated; setTitleBar and the share handler both read it,
     * so setTitleBar must not run before it is set.
     */
    private RouteSearch routeSearch;

    @Inject
    EventBus bus;
    /**
     * Progress dialog of the share in progress, shared by the share click, its callbacks,
     * onShareEvent and onDestroyView; it is set to null when the user cancels, so later code skips
     * dismissing it.
     */
    ProgressDialog pd;
    @Inject
    JsonBlobService jsonBlobService;
    @Inject FavoritesHistoryStore storageService;

    /**
     * If serialization throws, the error is reported and the arguments go out without the key, so
     * the fragment later hides its content instead of failing.
     */
    public static RouteTitleFragment newInstance(RouteSearch routeSearch) {

        RouteTitleFragment fragment = new RouteTitleFragment();
        Bundle args = new Bundle();

        try {
            args.putString(ROUTE_SEARCH, routeSearch.serialize());
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            FirebaseCrash.report(e);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dependencies are injected right after inflating, so storageService, jsonBlobService and
        // bus are ready before onViewCreated and onResume use them.
        View view = inflater.inflate(R.layout.fragment_route_header, container, false);

        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // Without a serialized search there is nothing to display, so the whole content area is
        // hidden.
        if (!arguments.containsKey(ROUTE_SEARCH)) {
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
            return;
        }

        // Any failure while deserializing or filling the views is reported and the whole content
        // is hidden, rather than leaving a partly filled header.
        try {
            routeSearch = RouteSearch.deserialize(arguments.getString(ROUTE_SEARCH));
            Itinerary itinerary = routeSearch.getItinerary();

            ((TextView) view.findViewById(R.id.journeyTime)).setText(itinerary.getDurationText(getResources()));
            ((TextView) view.findViewById(R.id.walkingDistance)).setText(itinerary.getWalkDistanceText(getResources()));

            // When the itinerary has no transport departure text (null or empty), the bus time
            // view is hidden instead of left blank.
            String busTime = itinerary.getFirstTransportDeparture();
            if (!TextUtils.isEmpty(busTime)) {
                ((TextView) view.findViewById(R.id.busTime)).setText(busTime);
            } else {
                view.findViewById(R.id.busTime).setVisibility(View.GONE);
            }

            setTitleBar(view);

        } catch (Exception e) {
            FirebaseCrash.report(e);
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
        }
    }

    /**
     * Each end is labelled with the my location string when it is a ReverseLocation, otherwise
     * with its full text; the labels are final so the click handlers can reuse them in snackbar
     * messages.
     */
    public void setTitleBar(View view) {
        GeoCode from = routeSearch.getFrom();
        GeoCode to = routeSearch.getTo();

        final String fromText = from instanceof ReverseLocation ? getString(R.string.my_location) : from.getFullText();
        final String toText = to instanceof ReverseLocation ? getString(R.string.my_location) : to.getFullText();

        ((TextView) view.findViewById(R.id.fromText)).setText(fromText);
        ((TextView) view.findViewById(R.id.toText)).setText(toText);

        // The same Route object serves the initial favourite check and every later click.
        final Route routeSave = new Route(from, to);
        boolean isFavorite = storageService.hasFavoriteRoute(routeSave);

        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.favoriteButton);
        // A filled heart means the route is already a favourite, an outline means it is not.
        imageButton.setImageResource(isFavorite ? R.drawable.ic_heart_grey600_36dp : R.drawable.ic_heart_outline_grey600_36dp);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is asked again at click time instead of reusing isFavorite, so each
                // click flips whatever state is stored now, even after several clicks.
                boolean isPresent = storageService.hasFavoriteRoute(routeSave);
                if (isPresent) {
                    storageService.removeFavoriteRoute(routeSave);
                    Snackbar.make(getView(), getString(R.string.remove_favorites, fromText + " - " + toText), Snackbar.LENGTH_LONG).show();
                } else {
                    storageService.addFavoriteRoute(routeSave);
                    Snackbar.make(getView(), getString(R.string.add_favorites, fromText + " - " + toText), Snackbar.LENGTH_LONG).show();
                }
                // The icon shows the new state: a route that was present has just been removed, so
                // it gets the outline, and the other way round.
                imageButton.setImageResource(isPresent ? R.drawable.ic_heart_outline_grey600_36dp : R.drawable.ic_heart_grey600_36dp);
            }
        });

        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The whole RouteSearch, itinerary included, is serialized and compressed into
                    // the upload body.
                    PlaceData placeData = new PlaceData();
                    placeData.compress(routeSearch.serialize());

                    final ServiceCall call = jsonBlobService.postShareData(placeData);

                    // The dialog is created and shown before the call is enqueued, so a callback
                    // always finds it in pd when it needs to dismiss it.
                    pd = new ProgressDialog(getContext());
                    pd.setMessage(getString(R.string.share));
                    pd.setIndeterminate(true);
                    pd.setCancelable(true);
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing pd before cancelling makes closeDialog and onShareEvent
                            // skip dismissal, since the cancel has already closed the dialog.
                            try {
                                pd = null;
                                call.cancel();
                            } catch (Exception e) {
                                FirebaseCrash.report(e);
                            }
                        }
                    });
                    pd.show();

                    call.enqueue(new ServiceCallback<PlaceData>() {
                        @Override
                        public void onResponse(okhttp3.Call httpCall, PlaceData response) {
                            // A successful response does not close the dialog here. The ItemData
                            // posted to the bus reaches onShareEvent, which dismisses it and opens
                            // the share chooser. Without data the dialog is closed.
                            if (!httpCall.isCanceled() && response != null) {
                                bus.post(new ItemData(response, response.getId()));
                            } else {
                                closeDialog();
                            }
                        }

                        @Override
                        public void onFailure(okhttp3.Call httpCall, Throwable t) {
                            closeDialog();
                        }

                        // Any exception from dismiss is reported instead of escaping the network
                        // callback.
                        private void closeDialog() {
                            try {
                                if (pd != null)
                                    pd.dismiss();
                            } catch (Exception e) {
                                FirebaseCrash.report(e);
                            }
                        }
                    });


                } catch (Exception e) {
                    // Any failure while building or sending the request is only reported; the
                    // click then has no further effect.
                    FirebaseCrash.report(e);
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so it can dismiss the dialog and start an activity whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ItemData event) {

        try {
            if (pd != null)
                pd.dismiss();
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Transit Planner");
        // The shared link ends with the id the upload returned.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_route_string, "http://routes.example/" + event.getId()));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.share_title)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so share events reach this fragment only while it
        // is resumed.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        bus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A share dialog still open goes with the view.
        if (pd != null) {
            pd.dismiss();
        }
    }
}
