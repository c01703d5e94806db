/*
 * Polls the alerts service every minute while its view exists and lists each alert as a child
 * AlertFragment. The poll runnable enqueues a call with this fragment as the callback. onResponse
 * posts the data as an AlertEvent on the EventBus and schedules the next poll; onFailure retries
 * at once. onAlertResult receives events on the main thread only between onResume and onPause,
 * replaces all child fragments and reports the count to the navigation listener. Polling starts in
 * onViewCreated, after injection in onCreateView, and stops in onDestroyView.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.event.AlertEvent;
import com.fenvario.model.Alert;
import com.fenvario.model.AlertList;
import com.fenvario.model.Result;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.NavigationCallback;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * {@link AlertsFragment}.
 * <p/>
 * Fragment that is used to show service alerts.
 */
public class AlertsFragment extends Fragment implements ServiceCallback<Result<AlertList>>, ScreenAction {

    /**
     * Delay between polls after a response, in milliseconds: 60000 ms is 60 seconds.
     */
    public static final int ONE_MINUTE = 60000;
    /**
     * One Handler is shared by all instances; removeCallbacks(poll) still only drops this
     * instance's runnable, because each instance has its own poll.
     */
    private static final Handler HANDLER = new Handler();

    @Inject
    DigitransitService alertService;
    @Inject
    EventBus bus;

    /**
     * Set through setAlertsListener and possibly never set, so every use checks for null.
     */
    private NavigationCallback listener;

    /**
     * Replaced on every poll, so onDestroyView cancels the request currently in flight.
     */
    private ServiceCall<Result<AlertList>> call;

    /**
     * Fetches the alerts; each response schedules it again.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            call = alertService.getAlerts();
            call.enqueue(AlertsFragment.this);
        }
    };

    public AlertsFragment() {
    }

    /**
     * @return A new instance of fragment {@link AlertsFragment}
     */
    public static AlertsFragment newInstance() {
        final AlertsFragment fragment = new AlertsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_alerts, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch starts when the view is created. Each response schedules the next one,
        // so one polling chain runs per view; onDestroyView stops it.
        poll.run();
    }

    @Override
    public synchronized void onDestroyView() {
        super.onDestroyView();
        // Stops the polling chain. Synchronized with the callbacks, so none schedules a poll
        // after it.
        HANDLER.removeCallbacks(poll);
        call.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered only while resumed; non-sticky events posted while paused never reach this
        // fragment.
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    /**
     * @param event AlertEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertResult(final AlertEvent event) {
        if (getChildFragmentManager() == null && getView() != null) { // safety check to not handle views when UI is not in use (prevent NPE)
            return;
        }
        // All existing children are removed first, so each event replaces the list rather than
        // adding to it.
        removeFragments();
        final List<Alert> alerts = event.getMessage().getAlerts();
        int count = 0;

        if (alerts != null && alerts.size() > 0) {
            // Each alert is committed in its own transaction; one whose serialization or commit
            // fails is logged and skipped, so three alerts with one failure give a count of two.
            for (int i = 0; i < alerts.size(); i++) {
                try {
                    final Alert alert = alerts.get(i);
                    final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.alert_container, AlertFragment.newInstance(alert, i == alerts.size() - 1));
                    fragmentTransaction.commitNow();
                    count++;
                } catch (Exception e) {
                    FirebaseCrash.log("AlertsFragment:" + e.getMessage());
                }
            }
        }

        if (listener != null) {
            // The listener gets the number of alerts actually shown, 0 when none.
            listener.onAlert(count);
        }

        // Either the list or the "no alerts" text is shown, never both.
        if (count > 0) {
            getView().findViewById(R.id.alerts_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.noAlertText).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.alerts_container).setVisibility(View.GONE);
            getView().findViewById(R.id.noAlertText).setVisibility(View.VISIBLE);
        }
    }

    private void removeFragments() {
        final List<Fragment> oldFragments = getChildFragmentManager().getFragments();
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Nulls are skipped, and commitNow runs even when nothing was removed.
        if (oldFragments != null) {
            for (final Fragment f : oldFragments) {
                if (f != null) {
                    ft.remove(f);
                }
            }
        }
        ft.commitNow();
        FragmentManagerIndices.reorderIndices(getChildFragmentManager());
    }

    @Override
    public void performAction() {
        if (listener != null) {
            // The back action returns through the navigation listener.
            listener.onGoBack();
        }
    }

    @Override
    public synchronized void onResponse(final okhttp3.Call call, final Result<AlertList> alertListResult) {
        // A cancelled call belongs to a stopped chain.
        if (call.isCanceled()) {
            return;
        }
        // A missing result or missing data posts no event, but the next poll is still scheduled
        // one minute later.
        if (alertListResult != null && alertListResult.getData() != null) {
            bus.post(new AlertEvent(alertListResult.getData()));
        }
        // poll the alerts again after a minute
        HANDLER.postDelayed(poll, ONE_MINUTE);
    }

    @Override
    public synchronized void onFailure(final okhttp3.Call call, Throwable t) {
        // On failure the request is enqueued again at once, without the one-minute delay, unless
        // the chain was stopped.
        if (!call.isCanceled()) {
            poll.run();
        }
    }

    public void setAlertsListener(final NavigationCallback listener) {
        // Replaces any previous listener; passing null stops the navigation callbacks.
        this.listener = listener;
    }

    @Override
    public void onScreen() {
        // nop
    }

    @Override
    public int getActionIcon() {
        return R.drawable.ic_arrow_back_white_36dp;
    }
}
