/*
 * Shows a stop's header with its name, optional code and description, plus a favorite toggle.
 * newInstance passes the stop as JSON in the arguments, and onViewCreated decodes it after
 * onCreateView has injected FavoritesHistoryStore. The button adds the stop to the store or
 * removes it, and switches between filled and outline heart icons.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.model.Stop;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

public class StopTitleFragment extends Fragment {

	private static final String STOP = "STOP";
	@Inject
	FavoritesHistoryStore storageService;
	private Stop stop;

	public static StopTitleFragment newInstance(Stop stop) {
		StopTitleFragment fragment = new StopTitleFragment();
		Bundle args = new Bundle();
		try {
			// On serialization failure the STOP key is left out, which later makes onViewCreated
			// hide the header.
			args.putString(STOP, TransportUtils.MAPPER.writeValueAsString(stop));
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_stop_header, container, false);

		((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (!args.containsKey(STOP)) {
			view.findViewById(R.id.main_content).setVisibility(View.GONE);
			return;
		}
		try {
			stop = TransportUtils.MAPPER.readValue(args.getString(STOP), Stop.class);
			TextView title = (TextView) view.findViewById(R.id.title);
			// The code is appended in parentheses only when non-null. Name "Central" with code
			// "1234" gives "Central (1234)"; a null code gives just "Central".
			title.setText(stop.getName() + Optional.fromNullable(stop.getCode()).transform(new Function<String, String>() {
				@Override
				public String apply(String input) {
					return " (" + input + ")";
				}
			}).or(""));

			TextView desc = (TextView) view.findViewById(R.id.subText);
			desc.setText(stop.getDesc());

			// This value sets only the first icon. The click handler asks the store again, so the
			// toggle follows changes made elsewhere since the view was built.
			final boolean hasFavoriteStop = storageService.hasFavoriteStop(stop);
			final ImageButton button = (ImageButton) view.findViewById(R.id.favoriteButton);
			button.setImageResource(hasFavoriteStop ?
					R.drawable.ic_heart_grey600_36dp :
					R.drawable.ic_heart_outline_grey600_36dp);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean favorite = storageService.hasFavoriteStop(stop);
					if (favorite) {
						storageService.removeFavoriteStop(stop);
						Snackbar.make(
								StopTitleFragment.this.getView(),
								getString(R.string.remove_favorites, stop.getName()),
								Snackbar.LENGTH_LONG
						).show();
					} else {
						storageService.addFavoriteStop(stop);
						Snackbar.make(StopTitleFragment.this.getView(), getString(R.string.add_favorites, stop.getName()),
								Snackbar.LENGTH_LONG).show();
					}
					// favorite holds the state before the click, so !favorite is the new state: a
					// stop just added gets the filled heart, and a removed one gets the outline.
					button.setImageResource(!favorite ?
							R.drawable.ic_heart_grey600_36dp :
							R.drawable.ic_heart_outline_grey600_36dp);
				}
			});

		} catch (Exception e) {
			// Any decoding or setup error is reported, and the header is hidden rather than shown
			// half built.
			FirebaseCrash.report(e);
			view.findViewById(R.id.main_content).setVisibility(View.GONE);
		}
	}

}
