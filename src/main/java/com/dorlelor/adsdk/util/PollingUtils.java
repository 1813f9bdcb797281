/*
 * Schedules and cancels a repeating AlarmManager alarm that starts a given service, with its
 * interval read from shared preferences under a fixed key and a three-hour fallback.
 * startPollingService clears any alarm for the service before setting a new one, and both methods
 * build the same PendingIntent, so the cancel matches the alarm.
 */
package com.dorlelor.adsdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo;

public class PollingUtils {
    public static void startPollingService(final Context context,
                                           final Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);

        long triggerAtTime = SystemClock.elapsedRealtime() + 500;

        // Clears any schedule already set for this service before the new one is registered.
        stopPollingService(context, service);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                triggerAtTime, SharedPrefsInfo.getInstance().getLong(getServicePeriod(), getDefaultPeriod()),
                pendingIntent);
    }

    public static void stopPollingService(final Context context,
                                          final Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0, the same component and the same flag as in startPollingService make this
        // PendingIntent match the scheduled one, which lets cancel find it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

    }

    public static String getServicePeriod() {
        return "ps_service_period";
    }

    public static String getDelayTime() {
        return "ps_service_delaytime";
    }

    public static String getServiceLastTime() {
        return "ps_service_lasttime";
    }

    public static long getDefaultPeriod() {
        // 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms.
        return 3 * 60 * 60 * 1000;
    }
}
