/*
 * Wakes the device over the lock screen, shows the route from the ROUTE_SEARCH extra in a
 * RouteFragment, and loops vibration and the default alarm ringtone until killVibrationAndAlarm
 * runs. That method is reached from onDestroy, which the cancel button triggers through finish().
 * The activity also hands itself to the route fragment through setAlarmPopup. The vibrator field
 * doubles as the still-ringing flag.
 */
package com.fenvario;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.fenvario.fragments.RouteFragment;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.services.AlarmWakeLock;
import com.google.firebase.crash.FirebaseCrash;

import javax.inject.Inject;

/**
 * Shown by the Alarm receiver at the alarm's time: shows the route, vibrates and sounds until the
 * route is opened or the popup is closed, then releases the wake lock.
 */
public class AlarmPopup extends AppCompatActivity {

    public static final String ROUTE_SEARCH = "ROUTE_SEARCH";
    /**
     * Vibrator pattern in milliseconds: no delay, then 800 on and 600 off. With repeat index 0 the
     * pattern loops from its start until it is cancelled.
     */
    private static final long[] VIBRATION = {0, 800, 600};

    @Inject
    AlarmWakeLock lockService;

    /**
     * Non-null only while ringing. Nulling it makes later calls to killVibrationAndAlarm return at
     * once, so the wake lock is released only once.
     */
    private Vibrator vibrator;
    private Ringtone ringtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm_popup);
        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);
        // A missing or unreadable extra is only reported; the popup still rings, just without a
        // route.
        try {
            RouteFragment routeFragment = RouteFragment.newInstance(RouteSearch.deserialize(getIntent().getStringExtra(ROUTE_SEARCH)));
            routeFragment.setAlarmPopup(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.routeContainer, routeFragment).commitNow();
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        findViewById(R.id.alarmDateText).setVisibility(View.GONE);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATION, 0);
        // getRingtone can return null; then only the vibration runs.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public void killVibrationAndAlarm() {
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
        vibrator = null;
        if (ringtone != null) {
            ringtone.stop();
        }
        lockService.release();
    }

    @Override
    protected void onDestroy() {
        killVibrationAndAlarm();
        super.onDestroy();
    }
}
