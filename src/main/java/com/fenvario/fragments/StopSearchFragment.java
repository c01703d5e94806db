/*
 * Searches stops by name and switches between search results and a favorites or nearby area on one
 * screen. A search, started from the editor action or performAction, resets retry, shows the
 * progress bar, cancels any pending ServiceCall, enqueues a new one and removes earlier result
 * fragments. The callback posts a StopsHolder on the EventBus. onStopResult, registered only
 * between onResume and onPause, then adds one StopFragment per stop or shows the no-result view.
 */
package com.fenvario.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.event.StopsHolder;
import com.fenvario.model.Result;
import com.fenvario.model.Stop;
import com.fenvario.model.Stops;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StopSearchFragment extends Fragment implements ServiceCallback<Result<Stops>>, ScreenAction {

	private static final String FAVORITE_STOPS_TAG = "FAVORITE_STOPS_TAG";
	private static final String NEARBY_STOPS_TAG = "NEARBY_STOPS_TAG";
	@Inject
	EventBus bus;
	@Inject
	DigitransitService journeyPlannerService;
	/**
	 * The pending request. It is set on each search or retry and cleared when a result or the
	 * final failure is posted. onStopResult reads it to decide whether to show the no-result view.
	 */
	private ServiceCall<Result<Stops>> call;
	private EditText searchText;
	/**
	 * Retries done for the current search. It is reset to 0 before each new search and stops
	 * growing at 3 in onFailure.
	 */
	int retry;

	public static StopSearchFragment newInstance() {
		StopSearchFragment fragment = new StopSearchFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_stop_search, container, false);
		// A call from an earlier view is cancelled, so its result cannot replace a newer search.
		if (call != null) {
			call.cancel();
		}
		((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// setup header
		ImageView leadingIcon = (ImageView) view.findViewById(R.id.search).findViewById(R.id.icon);
		leadingIcon.setImageResource(R.drawable.ic_search_grey_24dp);
		final ImageButton button = (ImageButton) view.findViewById(R.id.search).findViewById(R.id.button);
		button.setImageResource(R.drawable.ic_close_grey_24dp);
		searchText = (EditText) view.findViewById(R.id.search).findViewById(R.id.text);
		searchText.setHint(getText(R.string.search));
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignored
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the field's full text rather than s. The clear button shows only while
				// there is text, and emptying the field also cancels any search and brings back
				// favorites.
				if (searchText.getText().length() > 0) {
					button.setVisibility(View.VISIBLE);
				} else {
					button.setVisibility(View.INVISIBLE);
					showFavoriteStops();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// ignored
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action triggers a search, since actionId is not checked, and
				// returning true consumes it.
				hideKeyboard(v);
				retry = 0;
				searchStop(v.getText().toString());
				return true;
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchText.setText("");
				showFavoriteStops();
			}
		});
		showFavoriteStops();
	}

	/**
	 * Used by onScreen on older platform versions. A null view means there is nothing to set up
	 * yet.
	 */
	private void setupTabLayout(View v) {
		if (v == null) {
			return;
		}

		TabLayout tabs = ((TabLayout) v.findViewById(R.id.tabs));
		tabs.setVisibility(View.VISIBLE);
		tabs.removeAllTabs();
		// Both addTab calls pass true, so the second tab ends up selected. The listener is
		// attached only afterwards, and the explicit select of tab 0 below is what first fills the
		// container.
		tabs.addTab(tabs.newTab().setText(getString(R.string.nearby_stops)), true);
		tabs.addTab(tabs.newTab().setText(getString(R.string.favorite_stops)), true);

		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				final int tabPosition = tab.getPosition();
				FragmentTransaction ft = StopSearchFragment.this.getChildFragmentManager().beginTransaction();
				// Position 0 shows nearby stops, while 1 and any other value fall through to
				// favorites. removeFragments spares both: the nearby one by its type, the
				// favorites one by its tag.
				switch (tabPosition) {
					default:
					case 1:
						ft.replace(R.id.favorites_container, FavoriteStopsFragment.newInstance(), FAVORITE_STOPS_TAG);
						break;
					case 0:
						ft.replace(R.id.favorites_container, NearbyStopsFragment.newInstance(), NEARBY_STOPS_TAG);
						break;
				}

				ft.commit();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		tabs.getTabAt(0).select();
	}

	/**
	 * Any pending search is cancelled before the view check, so this happens even when the view is
	 * already gone.
	 */
	private void showFavoriteStops() {
		if (call != null) {
			call.cancel();
		}
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.result_container).setVisibility(View.GONE);
		getView().findViewById(R.id.noResult).setVisibility(View.GONE);
		getView().findViewById(R.id.favorites_container).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	@Override
	public void onScreen() {
		// Once a fragment exists under FAVORITE_STOPS_TAG, calls are forwarded to it. The first
		// call creates it instead: a combined nearby-and-favorites fragment on newer versions, or
		// the tab layout on older ones.
		ScreenAction screenAction = (ScreenAction) getChildFragmentManager().findFragmentByTag(FAVORITE_STOPS_TAG);
		if (screenAction != null) {
			screenAction.onScreen();
		} else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.favorites_container, NearbyAndFavoriteStopsFragment.newInstance(), FAVORITE_STOPS_TAG);
				ft.commit();
			} else {
				setupTabLayout(getView());
			}
		}
	}

	@Override
	public int getActionIcon() {
		return R.drawable.ic_search_white_36dp;
	}

	@Override
	public void performAction() {
		// Takes the same path as the editor action. searchStop ignores the call when the text is
		// empty.
		retry = 0;
		searchStop(searchText.getText().toString());
	}

	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void searchStop(String name) {
		// Empty text or a missing view ends here with no visible change, so a blank search leaves
		// the favorites area as it was.
		if (getView() == null || TextUtils.isEmpty(name)) {
			return;
		}
		getView().findViewById(R.id.result_container).setVisibility(View.GONE);
		getView().findViewById(R.id.noResult).setVisibility(View.GONE);
		getView().findViewById(R.id.favorites_container).setVisibility(View.GONE);
		getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		if (call != null) {
			call.cancel();
		}
		call = journeyPlannerService.getStopAddressList(name);
		call.enqueue(this);
		removeFragments();
	}

	@Override
	public void onResponse(okhttp3.Call call, Result<Stops> result) {
		// A response whose okhttp call reports cancelled is dropped without touching the field or
		// the bus.
		if (!call.isCanceled()) {
			// Cleared before posting: a subscriber run at once on this thread sees no pending call.
			this.call = null;
			bus.post(new StopsHolder(result.getData().getStops()));
		}
	}

	@Override
	public void onFailure(okhttp3.Call call, Throwable t) {
		if (!call.isCanceled()) {
			// With retry starting at 0, failures raise it to 1, 2 and 3, each with a new request,
			// so one search makes at most four attempts before the empty holder. Each retry uses
			// the field's current text.
			if (retry < 3) {
				retry++;
				this.call = journeyPlannerService.getStopAddressList(searchText.getText().toString());
				this.call.enqueue(this);
			} else {
				// After the last retry, an empty holder is posted so subscribers still get a
				// closing event; the call is cleared first, as in onResponse.
				this.call = null;
				bus.post(new StopsHolder());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so StopsHolder events posted while paused
		// never reach this fragment.
		bus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		bus.register(this);
	}

	/**
	 * ThreadMode.MAIN delivers this on the main thread, so it can update views even when the post
	 * came from another thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStopResult(StopsHolder holder) {
		if (getView() == null) {
			return;
		}
		List<Stop> stops = holder.getStops();
		if (stops != null && !stops.isEmpty()) {
			getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			getView().findViewById(R.id.result_container).setVisibility(View.VISIBLE);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// Each stop gets its own StopFragment, added in list order. The last flag is true only
			// for the final index: with 3 stops, only i = 2. A failed creation is reported and
			// skipped, and the rest are still committed together.
			for (int i = 0; i < stops.size(); i++) {
				Stop stop = stops.get(i);
				try {
					transaction.add(R.id.container,
							StopFragment.newInstance(stop, StopFragment.StopListType.SEARCH, i == stops.size() - 1));
				} catch (Exception e) {
					FirebaseCrash.report(e);
				}
			}
			transaction.commitNow();
		}
		// Progress is still visible here only when no stops were shown. A null call then means no
		// request is left, so the no-result view replaces the progress bar. Example: the empty
		// holder after the last retry arrives with call null and progress visible.
		if (this.call == null && getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
			getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			getView().findViewById(R.id.noResult).setVisibility(View.VISIBLE);
		}
	}

	private void removeFragments() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				// Every other child, such as StopFragment rows from an earlier search, is removed
				// in one synchronous commit.
				if (fragment != null && !(fragment instanceof NearbyStopsFragment) &&
						!FAVORITE_STOPS_TAG.equals(fragment.getTag())) {
					transaction.remove(fragment);
				}
			}
		}
		transaction.commitNow();
		FragmentManagerIndices.reorderIndices(getChildFragmentManager());
	}
}
