/*
 * Looks up a single transit line or stop by its id and opens a summary screen with the result. The
 * static starters put the type, query and, for lines, a direction into the intent. onResume reads
 * them, cancels any earlier request and enqueues a new one, whose callback posts an event on the
 * event bus. The activity is subscribed to the bus only between onResume and onPause. When an
 * event arrives, the activity checks that it matches the requested type and id, serializes the
 * first item to JSON and starts SummaryActivity.
 */
package com.fenvario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvario.model.Result;
import com.fenvario.model.RouteData;
import com.fenvario.model.StopData;
import com.fenvario.event.RequestLineEvent;
import com.fenvario.event.RequestStopEvent;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Arrays;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RequestActivity extends AppCompatActivity {

    /**
     * Intent extra keys. STOP and LINE also serve as the values stored under TYPE.
     */
    public static final String TYPE = "TYPE";
    public static final String STOP = "STOP";
    public static final String LINE = "LINE";
    public static final String QUERY = "QUERY";
    public static final String DIRECTION = "DIRECTION";

    private String query;
    private String type;
    /**
     * Read only for line requests and passed unchanged to the summary screen.
     */
    private int directionId;

    @Inject
    DigitransitService serviceWrapper;
    @Inject
    EventBus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);
    }

    /**
     * The request in flight. The retry callbacks replace it, so onPause always cancels the latest
     * attempt.
     */
    private ServiceCall call;

    @Override
    public void onResume() {
        super.onResume();

        // Events posted while paused reach no handler here, so the registration must stay paired
        // with the unregister in onPause.
        bus.register(this);

        try {
            type = getIntent().getStringExtra(TYPE);
            query = getIntent().getStringExtra(QUERY);

            // When resumed again, the earlier request is dropped and re-issued from the same
            // intent.
            if (call != null) {
                call.cancel();
            }

            if (LINE.equals(type)) {
                // Defaults to 0 when the caller gave no direction.
                directionId = getIntent().getIntExtra(DIRECTION, 0);

                call = serviceWrapper.getLine(query);
                call.enqueue(new LineCallback(query));
                return;
            } else if (STOP.equals(type)) {
                call = serviceWrapper.getStop(query);
                call.enqueue(new StopCallback(query));
                return;
            }
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }

        // Reached when the type is neither LINE nor STOP, or when reading the intent or starting
        // the request threw.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Line requests use startRequestLineActivity below, which also carries a direction.
     */
    public static void startRequestStopActivity(Activity context, String query) {
        Intent intent = new Intent(context, RequestActivity.class);

        intent.putExtra(TYPE, STOP);
        intent.putExtra(QUERY, query);

        context.startActivity(intent);
    }

    public static void startRequestLineActivity(Activity context, String query, int direction) {
        Intent intent = new Intent(context, RequestActivity.class);

        intent.putExtra(TYPE, LINE);
        intent.putExtra(QUERY, query);
        intent.putExtra(DIRECTION, direction);

        context.startActivity(intent);
    }

    @Subscribe
    public void onLine(RequestLineEvent event) {
        try {
            Intent intent = new Intent(RequestActivity.this, SummaryActivity.class);
            intent.putExtra(TYPE, LINE);

            try {
                // Only the first line in the event is used. An empty list throws, and the outer
                // catch reports it. An event of the other type, or with a different gtfsId, is
                // dropped.
                if (LINE.equals(type) && query.equals(event.getLines().get(0).getGtfsId())) {
                    // The route is passed to the summary as a JSON string under "DATA".
                    intent.putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(event.getLines().get(0)));
                    intent.putExtra(DIRECTION, directionId);
                } else {
                    return;
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // Nothing to show without the data.
                return;
            }

            startActivity(intent);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        } finally {
            // Finally runs even after the inner returns, so every event this method receives
            // closes the activity, whether or not the summary opens.
            finish();
        }
    }

    @Subscribe
    public void onStopEvent(RequestStopEvent event) {
        try {
            Intent intent = new Intent(RequestActivity.this, SummaryActivity.class);
            intent.putExtra(TYPE, STOP);

            try {
                // Same matching as for lines, but with no direction to pass on.
                if (STOP.equals(type) && query.equals(event.getStops().get(0).getGtfsId())) {
                    intent.putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(event.getStops().get(0)));
                } else {
                    return;
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // Nothing to show without the data.
                return;
            }

            startActivity(intent);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        } finally {
            finish();
        }
    }

    private class LineCallback implements ServiceCallback<Result<RouteData>> {

        private String query;
        /**
         * Failures seen so far, shared across the retry because the same callback instance is
         * re-enqueued.
         */
        private int count;

        public LineCallback(String query) {
            this.query = query;
            this.count = 0;
        }

        @Override
        public void onResponse(okhttp3.Call call, Result<RouteData> result) {
            // Results of a cancelled request are discarded so that no event is posted for a paused
            // screen.
            if (!call.isCanceled()) {
                if (result != null && result.getData() != null && result.getData().getRoute() != null) {
                    // The single route is wrapped in a one-element list, which is why onLine reads
                    // index 0.
                    bus.post(new RequestLineEvent(Arrays.asList(result.getData().getRoute())));
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onFailure(okhttp3.Call call, Throwable t) {
            // Retry once before giving up
            if (count < 1) {
                count++;
                // Storing the new request in the activity field lets onPause cancel the retry too.
                RequestActivity.this.call = serviceWrapper.getLine(query);
                RequestActivity.this.call.enqueue(this);
            } else {
                finish();
            }
        }

    }

    private class StopCallback implements ServiceCallback<Result<StopData>> {

        private String query;
        private int count;

        public StopCallback(String query) {
            this.query = query;
            this.count = 0;
        }

        @Override
        public void onResponse(okhttp3.Call call, Result<StopData> result) {
            // As in the line callback, nothing is posted once the request is cancelled.
            if (!call.isCanceled()) {
                if (result != null && result.getData() != null) {
                    bus.post(new RequestStopEvent(Arrays.asList(result.getData().getStop())));
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onFailure(okhttp3.Call call, Throwable t) {
            // Retry once before giving up
            if (count < 1) {
                count++;
                // The retry re-sends the same stop query with this same callback, so a second
                // failure finishes the activity.
                RequestActivity.this.call = serviceWrapper.getStop(query);
                RequestActivity.this.call.enqueue(this);
            } else {
                finish();
            }
        }

    }

}
