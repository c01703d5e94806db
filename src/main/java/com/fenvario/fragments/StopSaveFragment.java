/*
 * Shows one saved stop as a list row, with a popup of actions and a tap that opens its summary.
 * The stop travels as JSON in the fragment arguments: newInstance writes it, and onViewCreated
 * reads it back, builds a GeoCode from it and wires up the menu and the row click. Menu actions
 * update FavoritesHistoryStore and notify the AddressPickListener given through
 * setAddressListener, if there is one. Dependencies are injected in onCreateView, so
 * storageService is already set before any click handler can use it.
 */
package com.fenvario.fragments;

import android.content.Intent;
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
import com.fenvario.SummaryActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.model.Stop;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

public class StopSaveFragment extends Fragment implements AddressListenable {

	private static final String STOP_SAVE = "STOP_SAVE";
	private static final String HIDE_DIVIDER = "HIDE_DIVIDER";
	@Inject
	FavoritesHistoryStore storageService;
	/**
	 * Decoded from the arguments in onViewCreated. It stays null if the arguments hold no stop.
	 */
	private Stop stop;
	private AddressPickListener listener;

	public static StopSaveFragment newInstance(Stop stop, boolean hideDivider) {
		StopSaveFragment fragment = new StopSaveFragment();
		Bundle args = new Bundle();
		try {
			// If serialization fails, the error is reported and the STOP_SAVE key is never put, so
			// onViewCreated later hides the row instead of showing it.
			args.putString(STOP_SAVE, TransportUtils.MAPPER.writeValueAsString(stop));
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		args.putBoolean(HIDE_DIVIDER, hideDivider);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.component_geo_location, container, false);

		((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		final Bundle args = getArguments();

		// A missing key, for example after a failed write in newInstance, leaves nothing to show,
		// so the whole row is hidden.
		if (!args.containsKey(STOP_SAVE)) {
			view.findViewById(R.id.main_content).setVisibility(View.GONE);
			return;
		}

		try {
			stop = TransportUtils.MAPPER.readValue(args.getString(STOP_SAVE), Stop.class);
			// Computed once and shared by every menu action below, so setFrom, setTo and both
			// default actions all receive this same GeoCode reference.
			final GeoCode geocoding = stop.toGeoCoding();

			TextView primary = (TextView) view.findViewById(R.id.primary_text);
			primary.setText(stop.getName());

			TextView secondary = (TextView) view.findViewById(R.id.secondary_text);
			secondary.setText(getString(R.string.stop));

			final ImageButton moreButton = (ImageButton) view.findViewById(R.id.moreButton);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(StopSaveFragment.this.getContext(), moreButton);
					//Inflating the Popup using xml file
					popup.inflate(R.menu.menu_setable_favorite_geocoding);

					//registering popup with OnMenuItemClickListener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {

								// Each handled item returns true to mark the click as consumed.
								// Listener calls are skipped when no listener is set, but store
								// updates still happen.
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
								// Removal updates the store first and then tells the listener,
								// passing the geocoding rather than the stop.
								case R.id.action_remove_favorite:
									storageService.removeFavoriteStop(stop);
									if (listener != null) {
										listener.removedFavorite(geocoding);
									}
									return true;
								case R.id.action_set_default_from:
									storageService.setDefaultFrom(geocoding);
									Snackbar.make(StopSaveFragment.this.getView(),
											getString(R.string.set_as_default_from, geocoding.getPrimaryText()),
											Snackbar.LENGTH_LONG).show();
									if (listener != null) {
										listener.setDefaultFrom(geocoding);
									}
									return true;
								case R.id.action_set_default_to:
									storageService.setDefaultTo(geocoding);
									Snackbar.make(StopSaveFragment.this.getView(),
											getString(R.string.set_as_default_to, geocoding.getPrimaryText()),
											Snackbar.LENGTH_LONG).show();
									if (listener != null) {
										listener.setDefaultTo(geocoding);
									}
									return true;
								default:
									return false;
							}
						}
					});
					//displaying the popup
					popup.show();
				}
			});

			// The divider is shown by default and hidden only when the flag was passed as true.
			if (args.getBoolean(HIDE_DIVIDER, false)) {
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}

			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ic_stop_circle);
			view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens SummaryActivity with the stop serialized again. If that fails, only a
					// stack trace is printed and the activity still starts without DATA.
					Intent intent = new Intent(getContext(), SummaryActivity.class);
					intent.putExtra("TYPE", "STOP");
					try {
						intent.putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(stop));
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Any failure in decoding or view setup is reported, and the row is hidden so a partly
			// wired view is never visible.
			FirebaseCrash.report(e);
			view.findViewById(R.id.main_content).setVisibility(View.GONE);
		}
	}

	/**
	 * Handlers read the field at click time, so a listener set after the view is built is still
	 * used.
	 */
	@Override
	public void setAddressListener(AddressPickListener listener) {
		this.listener = listener;
	}

}
