/*
 * Takes the last path segment of the intent's link as an id and requests the shared data for it
 * from JsonBlobService. The answer is routed through the event bus to onShareData, which opens
 * SummaryActivity with the decompressed route and then finishes. The bus hop puts the network
 * answer on the main thread.
 */
package com.fenvario;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvario.event.ItemData;
import com.fenvario.geocode.PlaceData;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opens a shared route link http://routes.example/&lt;id&gt;: fetches that blob, and shows the route
 * it holds in SummaryActivity. A link whose blob can't be had ends without opening anything.
 */
public class OpenShareActivity extends AppCompatActivity implements ServiceCallback<PlaceData> {

    @Inject
    JsonBlobService jsonBlobService;
    @Inject
    EventBus bus;

    /**
     * Set once and never cleared, so resuming again after a pause does not send a second request.
     */
    private ServiceCall<PlaceData> call;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The answer is sent with a plain post, so it reaches onShareData only while registered,
        // between onResume and onPause.
        bus.register(this);
        Uri link = getIntent().getData();
        if (link == null || link.getLastPathSegment() == null) {
            finish();
            return;
        }
        if (call == null) {
            call = jsonBlobService.getShareData(link.getLastPathSegment());
            call.enqueue(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onResponse(okhttp3.Call call, PlaceData response) {
        if (!call.isCanceled() && response != null) {
            bus.post(new ItemData(response, response.getId()));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, Throwable t) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareData(ItemData item) {
        try {
            Intent intent = new Intent(this, SummaryActivity.class);
            intent.putExtra(SummaryActivity.TYPE, "ROUTE");
            // The decompressed text goes out as DATA with type ROUTE, which SummaryActivity reads
            // back as a RouteSearch.
            intent.putExtra(SummaryActivity.DATA, item.getData().decompress());
            startActivity(intent);
        } catch (Exception e) {
            FirebaseCrash.report(e);
        } finally {
            // Runs whether the start succeeded or failed, so this activity does not stay behind
            // SummaryActivity.
            finish();
        }
    }
}
