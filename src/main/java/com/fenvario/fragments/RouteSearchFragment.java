/*
 * Lets the user choose a start point, an end point and a departure or arrival time for a journey,
 * then hands them to the search screen. Endpoints come back from an address picker activity as
 * JSON and are stored in the from and to fields. setAddressText draws those fields into their
 * rows, and a child time-picker dialog fills the time through onDepartureTimePicked. The current
 * position arrives on the event bus while the fragment is resumed; it labels my-location endpoints
 * and is pushed into ReverseLocation endpoints just before the search starts. Picks are saved as
 * serialized strings and restored in onActivityCreated, which runs after onViewCreated has drawn
 * the defaults.
 */
package com.fenvario.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.AddressSelectActivity;
import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.SearchActivity;
import com.fenvario.event.GeoCodeHolder;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.services.AppSettings;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.ScreenAction;
import com.fenvario.utils.TransportUtils;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteSearchFragment extends Fragment implements JourneyTimePickerFragment.DepartureTimePickedListener, ScreenAction, RadialTimePickerDialogFragment.OnDialogDismissListener {
	public final static String FROM = "FROM";
	public final static String TO = "TO";
	public final static String DEPARTURE = "DEPARTURE";
	/**
	 * DATE is also the key under which onSaveInstanceState stores the chosen time in milliseconds.
	 */
	public final static String DATE = "DATE";

	/**
	 * Saved-state keys; FROM_STR, TO_STR and MY_GEO_CODE hold GeoCode values serialized to
	 * strings.
	 */
	private final static String DEPARTURE_KEY = "DEPARTURE";
	private final static String FROM_STR = "FROM_STR";
	private final static String TO_STR = "TO_STR";
	private final static String MY_GEO_CODE = "MY_GEO_CODE";
	private final static String FRAG_TAG_TIME_PICKER = "TIME_PICKER";

	/**
	 * Filled by the injection in onCreateView, so they are null before it; onViewCreated reads
	 * storageService and relies on that order.
	 */
	EventBus bus;
	FavoritesHistoryStore storageService;
	AppSettings settingsService;
	/**
	 * Null means "now": setTimeText shows the now string and the search is launched with a null
	 * date.
	 */
	private Calendar date = null;
	/**
	 * True when date is a departure time, false when it is an arrival time.
	 */
	private boolean departure = true;
	/**
	 * A null endpoint means none is chosen; performAction refuses to search until both are set.
	 */
	private GeoCode from = null;
	private GeoCode to = null;
	/**
	 * Last known position, taken from bus events, from a ReverseLocation picker result or from
	 * saved state.
	 */
	private GeoCode myGeoCode;

	public RouteSearchFragment() {
	}

	public static RouteSearchFragment newInstance() {
		RouteSearchFragment fragment = new RouteSearchFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to container; the injection that follows must
		// run before any field it fills is used.
		View view = inflater.inflate(R.layout.fragment_route_search, container, false);
		((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the from and to pickers use the same request code; the TYPE extra tells which field the
		// result fills. A result that fails to parse is dropped and the field keeps its old value.
		if (requestCode == AddressSelectActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			try {
				// TYPE says which endpoint the picker served; GEO_CODING is the chosen place as
				// JSON for TransportUtils.MAPPER.
				final AddressSelectActivity.AddressType addressType = (AddressSelectActivity.AddressType) data.getSerializableExtra("TYPE");
				GeoCode geoCode = TransportUtils.MAPPER.readValue(data.getStringExtra("GEO_CODING"), GeoCode.class);
				// A ReverseLocation result carries a resolved position, which replaces myGeoCode;
				// a null inner position keeps the previous one.
				if (geoCode instanceof ReverseLocation) {
					final GeoCode myGeoCode = ((ReverseLocation) geoCode).getReverseLocation();
					if (myGeoCode != null) this.myGeoCode = myGeoCode;
				}
				setGeoCode(geoCode, addressType);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The superclass sees every result, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
		// These locals shadow the from and to fields; the listeners below reach the fields through
		// RouteSearchFragment.this.
		final View from = view.findViewById(R.id.from), to = view.findViewById(R.id.to), time = view.findViewById(R.id.time);

		((ImageView) from.findViewById(R.id.icon)).setImageResource(R.drawable.ic_flag_triangle_grey600_24dp);
		((ImageView) to.findViewById(R.id.icon)).setImageResource(R.drawable.ic_flag_checkered_grey600_24dp);
		((ImageView) time.findViewById(R.id.icon)).setImageResource(R.drawable.ic_calendar_clock_grey600_24dp);

		((TextView) from.findViewById(R.id.text)).setHint(getText(R.string.from));
		((TextView) to.findViewById(R.id.text)).setHint(getText(R.string.to));
		((TextView) time.findViewById(R.id.text)).setHint(getText(R.string.time));

		// With date null and departure true, the row first reads as departure followed by the now
		// string.
		setTimeText();

		from.setClickable(true);
		from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchActivityIntent = new Intent(getContext(), AddressSelectActivity.class);
				searchActivityIntent.putExtra("TYPE", AddressSelectActivity.AddressType.FROM);
				// The current position is passed to the picker when known; if serialization fails
				// it is only logged and the picker opens without it.
				if (myGeoCode != null) {
					try {
						searchActivityIntent.putExtra("MY_GEO_CODE", myGeoCode.serialize());
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}
				startActivityForResult(searchActivityIntent, AddressSelectActivity.REQUEST_CODE);
			}
		});

		to.setClickable(true);
		to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchActivityIntent = new Intent(getContext(), AddressSelectActivity.class);
				searchActivityIntent.putExtra("TYPE", AddressSelectActivity.AddressType.TO);
				if (myGeoCode != null) {
					try {
						searchActivityIntent.putExtra("MY_GEO_CODE", myGeoCode.serialize());
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}
				startActivityForResult(searchActivityIntent, AddressSelectActivity.REQUEST_CODE);
			}
		});
		time.setClickable(true);
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JourneyTimePickerFragment journeyTimePickerFragment = new JourneyTimePickerFragment()
						.setDeparture(departure).setDepartureTimePickerListener(RouteSearchFragment.this).setOnDismissListener(RouteSearchFragment.this)
						.setForced24hFormat();
				// A time chosen earlier preselects the picker; otherwise the picker uses its own
				// default.
				if (date != null)
					journeyTimePickerFragment.setDate(date);
				// The tag lets onResume and onSaveInstanceState find this dialog again.
				journeyTimePickerFragment.show(getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
			}
		});

		view.findViewById(R.id.swapButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the endpoint fields are swapped, nulls included, so an empty side moves
				// across; both rows are redrawn afterwards.
				GeoCode fromGeoCode = RouteSearchFragment.this.from;
				RouteSearchFragment.this.from = RouteSearchFragment.this.to;
				RouteSearchFragment.this.to = fromGeoCode;
				setAddressText(AddressSelectActivity.AddressType.FROM);
				setAddressText(AddressSelectActivity.AddressType.TO);
			}
		});

		// Defaults from storage fill an endpoint the user has not set; a view created again keeps
		// the user's picks. onActivityCreated runs afterwards and overwrites them with any saved
		// from/to, so restored values win.
		checkSettings();
		setGeoCode(this.from != null ? this.from : storageService.getDefaultFrom(), AddressSelectActivity.AddressType.FROM);
		setGeoCode(this.to != null ? this.to : storageService.getDefaultTo(), AddressSelectActivity.AddressType.TO);

		view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction();
			}
		});

		// commitNow attaches the recent-routes list at once, and replace drops any instance left
		// in the container.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.favorites_container, RecentRoutesFragment.newInstance());
		ft.commitNow();
	}

	/**
	 * Builds e.g. departure label, ": ", the date text and " 07:05" for 7:05; %02d pads hour and
	 * minute to two digits.
	 */
	private void setTimeText() {
		String timeText;
		if (departure) {
			timeText = getString(R.string.departure) + ": ";
		} else {
			timeText = getString(R.string.arrival) + ": ";
		}
		if (date == null) {
			timeText += getString(R.string.now);
		} else {
			int hour = date.get(Calendar.HOUR_OF_DAY);
			int minute = date.get(Calendar.MINUTE);

			timeText += JourneyTimePickerFragment.getDateText(date, getContext());
			timeText += " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
		}
		((TextView) getView().findViewById(R.id.time).findViewById(R.id.text)).setText(timeText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A picker still showing under the tag gets this instance as its listener again, so a pick
		// reaches the current fragment.
		JourneyTimePickerFragment journeyTimePickerFragment = (JourneyTimePickerFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
		if (journeyTimePickerFragment != null) {
			journeyTimePickerFragment.setDepartureTimePickerListener(this);
		}
		// Registered in onResume and unregistered in onPause, so GeoCodeHolder events are handled
		// only while resumed.
		bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	/**
	 * Delivered on the main thread because it touches views; a my-location endpoint is cast to
	 * ReverseLocation and given the new position, then its row is redrawn.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setMyGeoCode(GeoCodeHolder e) {
		myGeoCode = e.getMyGeoCode();
		if (from != null && from.getGeoCodingType() == GeoCode.GeoCodingType.MY_LOCATION) {
			((ReverseLocation) from).setReverseLocation(myGeoCode);
			setAddressText(AddressSelectActivity.AddressType.FROM);
		}
		if (to != null && to.getGeoCodingType() == GeoCode.GeoCodingType.MY_LOCATION) {
			((ReverseLocation) to).setReverseLocation(myGeoCode);
			setAddressText(AddressSelectActivity.AddressType.TO);
		}
	}

	/**
	 * Any type other than FROM, null included, sets the to endpoint.
	 */
	public void setGeoCode(GeoCode geoCode, AddressSelectActivity.AddressType addressType) {
		if (addressType == AddressSelectActivity.AddressType.FROM) {
			from = geoCode;
		} else {
			to = geoCode;
		}
		setAddressText(addressType);
	}

	private void setAddressText(AddressSelectActivity.AddressType addressType) {
		int fragId = addressType == AddressSelectActivity.AddressType.FROM ? R.id.from : R.id.to;
		// Before the view exists or after it is gone, only the field changes; onViewCreated and
		// onActivityCreated redraw the rows later.
		if (getView() == null) return;

		GeoCode geoCode = addressType == AddressSelectActivity.AddressType.FROM ? from : to;

		TextView text = (TextView) getView().findViewById(fragId).findViewById(R.id.text);
		TextView subText = (TextView) getView().findViewById(fragId).findViewById(R.id.subText);

		if (geoCode == null) {
			text.setText("");
		} else {
			text.setText(geoCode.getGeoCodingType() == GeoCode.GeoCodingType.MY_LOCATION ? getText(R.string.my_location) : geoCode.getPrimaryText());
		}

		// The subtext shows, in order of precedence, the position name for a my-location endpoint
		// with a known position, then the endpoint's secondary text; otherwise it is hidden.
		if (myGeoCode != null && geoCode != null && geoCode.getGeoCodingType() == GeoCode.GeoCodingType.MY_LOCATION) {
			subText.setText(myGeoCode.getName());
			subText.setVisibility(View.VISIBLE);
		} else if (geoCode != null && !TextUtils.isEmpty(geoCode.getSecondaryText())) {
			subText.setText(geoCode.getSecondaryText());
			subText.setVisibility(View.VISIBLE);
		} else {
			subText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An open time picker is closed when state is saved, and its unconfirmed selection is not
		// kept.
		JourneyTimePickerFragment journeyTimePickerFragment = (JourneyTimePickerFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
		if (journeyTimePickerFragment != null) {
			journeyTimePickerFragment.dismiss();
		}
		outState.putBoolean(DEPARTURE_KEY, departure);
		// With no DATE key, the restored time stays null and means now.
		if (date != null) {
			outState.putLong(DATE, date.getTimeInMillis());
		}
		// On a serialization failure the key is left out and only reported, so on restore the
		// default drawn by onViewCreated remains.
		if (from != null) {
			try {
				outState.putString(FROM_STR, from.serialize());
			} catch (JsonProcessingException e) {
				FirebaseCrash.report(e);
			}
		}
		if (to != null) {
			try {
				outState.putString(TO_STR, to.serialize());
			} catch (JsonProcessingException e) {
				FirebaseCrash.report(e);
			}
		}
		if (myGeoCode != null) {
			try {
				outState.putString(MY_GEO_CODE, myGeoCode.serialize());
			} catch (JsonProcessingException e) {
				FirebaseCrash.report(e);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing flag restores as departure.
			departure = savedInstanceState.getBoolean(DEPARTURE_KEY, true);
			if (savedInstanceState.containsKey(DATE)) {
				date = Calendar.getInstance();
				date.setTimeInMillis(savedInstanceState.getLong(DATE));
				setTimeText();
			}
			if (savedInstanceState.containsKey(FROM_STR)) {
				String fromStr = savedInstanceState.getString(FROM_STR);
				if (fromStr != null) {
					try {
						// The restored endpoint replaces the default that onViewCreated set.
						from = GeoCode.deserialize(fromStr);
						setAddressText(AddressSelectActivity.AddressType.FROM);
					} catch (IOException e) {
						FirebaseCrash.report(e);
					}
				}
			}
			if (savedInstanceState.containsKey(TO_STR)) {
				String toStr = savedInstanceState.getString(TO_STR);
				if (toStr != null) {
					try {
						to = GeoCode.deserialize(toStr);
						setAddressText(AddressSelectActivity.AddressType.TO);
					} catch (IOException e) {
						FirebaseCrash.report(e);
					}
				}
			}
			if (savedInstanceState.containsKey(MY_GEO_CODE)) {
				String myGeoStr = savedInstanceState.getString(MY_GEO_CODE);
				if (myGeoStr != null) {
					try {
						myGeoCode = GeoCode.deserialize(myGeoStr);
						// Redrawn now that the position is back, for an endpoint at my location.
						setAddressText(AddressSelectActivity.AddressType.FROM);
						setAddressText(AddressSelectActivity.AddressType.TO);
					} catch (IOException e) {
						FirebaseCrash.report(e);
					}
				}
			}
		}
	}

	@Override
	public void onDepartureTimePicked(Calendar date, boolean departure) {
		this.date = date;
		this.departure = departure;
		setTimeText();
		checkSettings();
	}

	@Override
	public void onDialogDismiss(DialogInterface dialoginterface) {
		checkSettings();
	}

	private void checkSettings() {
		// getString and getResources need an attached fragment, so a detached call does nothing.
		if (getActivity() == null || !isAdded()) return;

		ArrayList<String> modes = new ArrayList<>();
		if (settingsService.getBusMode())
			modes.add(getString(R.string.bus));
		if (settingsService.getTramMode())
			modes.add(getString(R.string.tram));
		if (settingsService.getMetroMode())
			modes.add(getString(R.string.metro));
		if (settingsService.getTrainMode())
			modes.add(getString(R.string.train));

		String subText = "";

		// No modes gives walking; one gives e.g. "Only Bus"; two or three are joined as "Bus,
		// Tram"; all four add no mode line.
		if (modes.size() == 0) {
			subText = getString(R.string.walking);
		} else if (modes.size() == 1) {
			subText = getString(R.string.only) + " " + modes.get(0);
		} else if (modes.size() < 4) {
			subText = TextUtils.join(", ", modes);
		}

		// Each line below appears only when the value differs from its default. Each value indexes
		// its string array, so it must stay within that array's bounds.
		if (settingsService.getOptimization() != AppSettings.DEFAULT_OPTIMIZATION) {
			// Each extra line is separated by a newline only when text precedes it, so the summary
			// never starts with a blank line.
			subText += (subText.length() > 0 ? "\n" : "") + getString(R.string.optimize_for) + " " + getResources().getStringArray(R.array.optimizations)[settingsService.getOptimization()];
		}

		if (settingsService.getChangeMargin() != AppSettings.DEFAULT_CHANGE_MARGIN) {
			subText += (subText.length() > 0 ? "\n" : "") + getString(R.string.change_margin) + " " + getResources().getStringArray(R.array.change_margins)[settingsService.getChangeMargin()];
		}

		if (settingsService.getWalkingSpeed() != AppSettings.DEFAULT_WALKING_SPEED) {
			subText += (subText.length() > 0 ? "\n" : "") + getString(R.string.walking_speed) + " " + getResources().getStringArray(R.array.speeds)[settingsService.getWalkingSpeed()];
		}

		if (settingsService.getTicketZone() != AppSettings.DEFAULT_TICKET_ZONE) {
			subText += (subText.length() > 0 ? "\n" : "") + getString(R.string.ticket_zone) + " " + getResources().getStringArray(R.array.ticket_zones)[settingsService.getTicketZone()];
		}

		// If the view is gone, the failed lookup is caught and reported instead of crashing.
		try {
			if (subText.length() > 0) {
				((TextView) getView().findViewById(R.id.time).findViewById(R.id.subText)).setText(subText);
				getView().findViewById(R.id.time).findViewById(R.id.subText).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.time).findViewById(R.id.subText).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
	}

	@Override
	public void performAction() {
		// Either endpoint missing shows a cancelable warning and stops; a failure to build the
		// dialog is reported.
		if (from == null || to == null) {
			try {
				new AlertDialog.Builder(getContext())
						.setMessage(getString(R.string.empty_location)).setTitle(getString(R.string.warning)).setCancelable(true)
						.setNegativeButton(R.string.picker_cancel, null).create().show();
			} catch (Exception e) {
				FirebaseCrash.report(e);
			}
			return;
		}

		// ReverseLocation endpoints get the latest position, which may be null, right before the
		// search starts.
		if (from instanceof ReverseLocation) {
			((ReverseLocation) from).setReverseLocation(myGeoCode);
		}
		if (to instanceof ReverseLocation) {
			((ReverseLocation) to).setReverseLocation(myGeoCode);
		}
		// A null date is passed through and stands for now; departure says how date is read.
		SearchActivity.startSearchActivity(getContext(), from, to, date, departure);
	}

	@Override
	public int getActionIcon() {
		return R.drawable.ic_search_white_36dp;
	}

	/**
	 * Nothing is done when this screen is shown.
	 */
	@Override
	public void onScreen() {
	}
}
