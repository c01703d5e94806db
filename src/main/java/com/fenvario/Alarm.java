/*
 * Schedules, receives and cancels a wake-up alarm for a stored route search. Scheduling saves the
 * route and time in settings and registers a broadcast back to this receiver. On receipt, the
 * receiver takes a wake lock, clears the saved alarm and opens AlarmPopup with the route.
 */
package com.fenvario;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvario.geocode.RouteSearch;
import com.fenvario.services.AlarmWakeLock;
import com.fenvario.services.AppSettings;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;

import javax.inject.Inject;

public class Alarm extends BroadcastReceiver {

    @Inject
    AlarmWakeLock lockService;
    @Inject
    AppSettings settingsService;

    /**
     * Injection happens here because the system creates the receiver. The wake lock is taken
     * before the popup starts, and the new-task flag is needed to start an activity from a
     * receiver context. The incoming extras, including ROUTE_SEARCH, are passed on unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((BussitApplication) context.getApplicationContext()).getJourneyPlannerComponent().inject(this);
        lockService.lock();
        settingsService.deleteAlarm();
        Intent intentAlarmPopup = new Intent(context, AlarmPopup.class);
        intentAlarmPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAlarmPopup.putExtras(intent);
        context.startActivity(intentAlarmPopup);
    }


    /**
     * Serializes the route and delegates to the other overload; any failure, whether in
     * serializing or scheduling, is reported and gives false.
     */
    public static boolean setAlarm(Context context, Calendar calendar, RouteSearch routeSearch,AppSettings settings) {
        try {
            return setAlarm(context, calendar, routeSearch.serialize(),settings);
        } catch (Exception e) {
            FirebaseCrash.report(e);
            return false;

        }
    }

    /**
     * Only a time after now is scheduled; a past or current time returns false without touching
     * settings. From KitKat on, setExact is used so that the alarm fires at the given time rather
     * than within an inexact window.
     */
    public static boolean setAlarm(Context context, Calendar calendar, String routeSearch,AppSettings settings) {
        long currTime = System.currentTimeMillis();
        if (calendar.getTimeInMillis() > currTime) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmReceiver = new Intent(context, Alarm.class);

            settings.setAlarm(routeSearch, calendar.getTimeInMillis());
            alarmReceiver.putExtra(AlarmPopup.ROUTE_SEARCH, routeSearch);
            // cancelAlarm cancels this by rebuilding a matching PendingIntent (same receiver,
            // request code 0). Extras are not part of the match, so an alarm still pending gets
            // the new route through FLAG_UPDATE_CURRENT.
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 0, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), recurringAlarm);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), recurringAlarm);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the saved alarm first, then cancels the broadcast that matches the one setAlarm
     * registered.
     */
    public static void cancelAlarm(Context context,AppSettings settings) {

        settings.deleteAlarm();
        Intent intent = new Intent(context, Alarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }


}
