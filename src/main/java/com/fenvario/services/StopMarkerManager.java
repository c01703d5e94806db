/*
 * Keeps stop markers on a GoogleMap in step with the visible area. setBounds clears all markers
 * when the area is too large or nothing is registered, skips requests while the centre has barely
 * moved, and otherwise replaces any pending request with a radius query whose result arrives in
 * onResponse. onResponse takes reusable markers out of stopMarkers and builds Runnables, then
 * posts one UI-thread task. That task removes the leftover old markers, runs the Runnables to
 * reuse or draw markers into a new map, and fans out stops sharing a StopCluster. register must
 * supply a map and activity before anything is drawn.
 */
package com.fenvario.services;

import android.support.v4.util.Pair;

import com.fenvario.SummaryActivity;
import com.fenvario.geocode.StopCluster;
import com.fenvario.model.Edge;
import com.fenvario.model.Stop;
import com.fenvario.model.StopsByRadiusDataContainer;
import com.fenvario.utils.TransportUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopMarkerManager implements ServiceCallback<StopsByRadiusDataContainer> {

	/**
	 * bounds is the latest area given to setBounds; previousBounds is the area of the last request
	 * sent, used to skip near-identical requests. cleanMarkers nulls both.
	 */
	private volatile LatLngBounds bounds;
	private volatile LatLngBounds previousBounds;

	private DigitransitService journeyPlannerService;

	private GoogleMap map;

	private SummaryActivity summaryActivity;

	/**
	 * Synchronized maps, because the callback thread takes reused markers out while the UI thread
	 * fills the map of the previous response.
	 */
	private Map<String, Pair<Stop, Marker>> stopMarkers = Collections.synchronizedMap(new HashMap<>());

	private volatile boolean registered = false;

	private ServiceCall<StopsByRadiusDataContainer> call;

	public StopMarkerManager(DigitransitService journeyPlannerService) {
		this.journeyPlannerService = journeyPlannerService;
	}

	private synchronized void cleanMarkers() {
		if (stopMarkers == null) {
			return;
		}
		for (Map.Entry<String, Pair<Stop, Marker>> stop : stopMarkers.entrySet()) {
			stop.getValue().second.remove();
		}
		stopMarkers.clear();
		bounds = null;
		previousBounds = null;
	}

	/**
	 * Null arguments are ignored. Only a call that turns registered from false to true replays the
	 * stored bounds; setBounds returns at once if they are null.
	 */
	public synchronized void register(GoogleMap map, SummaryActivity summaryActivity) {
		if (map == null || summaryActivity == null) {
			return;
		}

		this.map = map;
		this.summaryActivity = summaryActivity;

		if (!registered) {
			registered = true;
			setBounds(bounds);
		}
	}

	public synchronized void clear() {
		cleanMarkers();
	}

	public synchronized void unregister() {
		try {
			// Clearing the flag first makes a later onResponse return early and a pending UI task
			// clean up after itself; cleanMarkers then removes markers and forgets both bounds.
			registered = false;
			cleanMarkers();
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
	}

	public void setBounds(final LatLngBounds bounds) {
		if (bounds == null) {
			return;
		}

		this.bounds = bounds;

		// Stops are only shown when the visible area is small enough
		if (!registered || this.bounds == null || TransportUtils.distFrom(this.bounds.southwest, this.bounds.northeast) >= 2000) {
			cleanMarkers();
			return;
		}

		// Skip reloading while the centre has not moved far from the last request
		if (previousBounds != null && TransportUtils.distFrom(previousBounds.getCenter(), this.bounds.getCenter()) < 500) {
			return;
		}
		previousBounds = this.bounds;

		// An older pending request is cancelled; its onFailure then sees isCanceled() and keeps
		// previousBounds.
		if (call != null) {
			call.cancel();
		}
		// The radius is the bounds diagonal, truncated to int, plus 500 in the units of
		// TransportUtils.distFrom. For a diagonal of 1500.7 it is 2000.
		call = journeyPlannerService.getStopsByArea(this.bounds.getCenter(), (int) TransportUtils.distFrom(this.bounds.southwest, this.bounds.northeast) + 500, 0);
		call.enqueue(this);
	}

	@Override
	public synchronized void onResponse(okhttp3.Call call, StopsByRadiusDataContainer response) {
		if (response == null || map == null || summaryActivity == null || !registered) {
			return;
		}

		final List<Runnable> runnables = new ArrayList<>();
		final Map<String, Pair<Stop, Marker>> tempMarker = Collections.synchronizedMap(new HashMap<>());

		try {
			List<Edge> edges = Arrays.asList(response.getData().getStopsByRadius().getEdges());

			final List<StopCluster> stopHolders = new ArrayList<>();

			for (final Edge edge : edges) {
				final Stop stop = edge.getNode().getStop();

				if (stop == null) {
					continue;
				}

				// Markers of stops that are still in range are reused instead of redrawn
				final Pair<Stop, Marker> pair = stopMarkers.remove(stop.getCode());

				// Taking the pair out of stopMarkers keeps the UI task's sweep of the old map from
				// deleting it. A second edge with the same code finds nothing here and goes to the
				// drawing path, where the tempMarker check skips it.
				if (pair != null) {
					runnables.add(new Runnable() {
						@Override
						public void run() {
							pair.second.setTag(stop);
							if (!tempMarker.containsKey(stop.getCode())) {
								tempMarker.put(stop.getCode(), pair);
								StopCluster stopContainer = new StopCluster(Arrays.asList(pair));

								// indexOf relies on StopCluster.equals: when the new single-stop
								// cluster matches an existing one, both are replaced by one
								// cluster holding all their markers.
								int index = stopHolders.indexOf(stopContainer);
								if (index >= 0) {
									StopCluster holder = stopHolders.remove(index);

									List<Pair<Stop, Marker>> markers = new ArrayList<>();
									markers.addAll(stopContainer.getStops());
									markers.addAll(holder.getStops());
									StopCluster holderNew = new StopCluster(markers);
									stopHolders.add(holderNew);
								} else {
									stopHolders.add(stopContainer);
								}
							}
						}
					});
					continue;
				}

				runnables.add(new Runnable() {
					@Override
					public void run() {
						if (!tempMarker.containsKey(stop.getCode())) {
							final Pair<Stop, Marker> marker = Pair.create(stop, stop.drawOnMap(map, summaryActivity, true, null, new ArrayList<>(), null, true));
							marker.second.setTag(stop);
							tempMarker.put(stop.getCode(), marker);

							StopCluster stopContainer = new StopCluster(Arrays.asList(marker));

							int index = stopHolders.indexOf(stopContainer);
							if (index >= 0) {
								StopCluster holder = stopHolders.remove(index);

								List<Pair<Stop, Marker>> markers = new ArrayList<>();
								markers.addAll(stopContainer.getStops());
								markers.addAll(holder.getStops());
								StopCluster holderNew = new StopCluster(markers);
								stopHolders.add(holderNew);
							} else {
								stopHolders.add(stopContainer);
							}
						}
					}
				});
			}

			// Captured before stopMarkers is replaced, so the UI task removes exactly the markers
			// that were not taken for reuse.
			final Map<String, Pair<Stop, Marker>> oldMarker = stopMarkers;

			summaryActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (Map.Entry<String, Pair<Stop, Marker>> stops : oldMarker.entrySet()) {
						stops.getValue().second.remove();
					}

					oldMarker.clear();

					// Run on the UI thread because map markers must be created and changed there;
					// they fill tempMarker and stopHolders.
					for (Runnable runnable : runnables) {
						runnable.run();
					}

					// Fan out the markers of stops that share a cluster
					for (StopCluster holder : stopHolders) {
						if (holder.getStops().size() > 1) {
							// Anchors are spread over half a turn, starting at -π/4. Example: two
							// stops get angles -π/4 and π/4, giving anchors about (0.71, -0.71)
							// and (0.71, 0.71); three stops use steps of π/3.
							double currentAngle = -Math.PI / 4;
							double step = Math.PI / holder.getStops().size();

							for (Pair<Stop, Marker> stop : holder.getStops()) {
								stop.second.setAnchor((float) Math.cos(currentAngle), (float) Math.sin(currentAngle));
								currentAngle += step;
							}
						}
					}

					// Checked again because the area or the registration may have changed while
					// this task waited for the UI thread.
					if (!registered || bounds == null || TransportUtils.distFrom(bounds.southwest, bounds.northeast) >= 2000) {
						cleanMarkers();
					}
				}
			});

			stopMarkers = tempMarker;
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
	}

	@Override
	public void onFailure(okhttp3.Call call, Throwable t) {
		System.out.println(t);
		t.printStackTrace();
		// The next area shown asks again, even near the one that failed.
		if (!call.isCanceled()) {
			previousBounds = null;
		}
	}
}
