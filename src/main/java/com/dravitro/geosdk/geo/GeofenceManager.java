/*
 * Static helpers that check Google Play services availability, switch the broadcast receiver and a
 * weekly repeating alarm on or off, and send the geofencing service a start or stop request.
 * startGeofencing and stopGeofencing return at once with a status for the request itself; the
 * service does the work, and later outcomes reach the app through status broadcasts. The service
 * also calls enableComponents and disableComponents when the server setting is off.
 */
package com.dravitro.geosdk.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.dravitro.geosdk.util.FileLogger;
import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.StatusCode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GeofenceManager {

    private static final String TAG = "a";

    private GeofenceManager() { }

    /**
     * Only availability failures reach here; any result not listed maps to
     * PLAY_SERVICES_UNSPECIFIED_ERROR.
     */
    private static StatusCode toStatusCode(int aResultCode) {

        switch (aResultCode) {
            case ConnectionResult.SERVICE_INVALID:
                return StatusCode.PLAY_SERVICES_NOT_AUTHENTIC;
            case ConnectionResult.SERVICE_DISABLED:
                return StatusCode.PLAY_SERVICES_DISABLED;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return StatusCode.PLAY_SERVICES_VERSION_UPDATE_REQUIRED;
            case ConnectionResult.SERVICE_MISSING:
                return StatusCode.PLAY_SERVICES_MISSING;
            case 12:
                return StatusCode.DATE_INVALID;
            default:
                return StatusCode.PLAY_SERVICES_UNSPECIFIED_ERROR;
        }
    }

    public static StatusCode startGeofencing(Context aContext) {

        StatusCode status;

        //check for required play services availability
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(aContext);
        if (resultCode == ConnectionResult.SUCCESS) {

            //enable alarm and geofencing components
            enableComponents(aContext);

            //start sdk
            Intent geofenceIntent = new Intent(aContext,
                    CatalinaGeoService.class);
            // This extra key and its values must match the strings compared in the service's
            // onStartCommand.
            geofenceIntent.putExtra("geofencingRequestType",
                    "geofencingRequestStart");
            aContext.startService(geofenceIntent);

            // Success here means only that the service was asked to start.
            status = StatusCode.LIBRARY_SETUP_SUCCESS;
        } else {
            status = toStatusCode(resultCode);
        }

        return status;
    }

    public static StatusCode stopGeofencing(Context aContext) {

        StatusCode status;

        //check for required play services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(aContext);
        if (resultCode == ConnectionResult.SUCCESS) {

            //disable alarm and geofence components
            disableComponents(aContext);

            Intent geofenceIntent = new Intent(aContext,
                    CatalinaGeoService.class);
            geofenceIntent.putExtra("geofencingRequestType",
                    "geofencingRequestStop");
            aContext.startService(geofenceIntent);

            // The final stop outcome is broadcast later as STOP_GEOFENCING_SUCCESS or
            // STOP_GEOFENCING_FAILURE.
            status = StatusCode.STOP_GEOFENCING_IN_PROGRESS;
        } else {
            status = toStatusCode(resultCode);
        }

        return status;
    }

    private static void setComponentEnabled(Context aContext,
                                            Class<?> aClassType,
                                            boolean aIsEnabled) {

        // DONT_KILL_APP applies the change without killing the app process; a disabled receiver
        // gets no broadcasts, so alarms, boot and provider changes stop restarting geofencing.
        aContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(aContext, aClassType),
                aIsEnabled ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isBlank(String aString) {

        // True for null, empty or whitespace-only input; for example, "  " trims to length 0.
        return (aString == null) || (aString.trim().length() <= 0);
    }

    public static void enableComponents(Context aContext) {

        FileLogger.getInstance(aContext).log(TAG, "Enabling Geo components...");

        setComponentEnabled(aContext, CatalinaGeoReceiver.class, true);

        // Scheduling only when no alarm exists keeps repeated starts from pushing the first weekly
        // fire further back.
        if (!isAlarmScheduled(aContext)) {
            scheduleWeeklyAlarm(aContext);
        }
    }

    public static void disableComponents(Context aContext) {

        FileLogger.getInstance(aContext).log(TAG, "Disabling Geo components...");

        setComponentEnabled(aContext, CatalinaGeoReceiver.class, false);

        cancelWeeklyAlarm(aContext);

        // Status 1 marks geofencing as not set up; only a registration success sets it to 0.
        GeoPreferences.setGeofencingStatus(aContext, 1);

    }

    private static boolean isAlarmScheduled(Context aContext) {

        final int requestCode = 550;
        Intent intent = new Intent("com.dravitro.geosdk.alarm");
        intent.putExtra("alarmRequestId", requestCode);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
        // means a matching one exists; matching uses the action and request code 550, not the
        // extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                aContext, requestCode, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) { //alarm exists
            return true;
        }
        else { //does not exist
            return false;
        }
    }

    private static void scheduleWeeklyAlarm(Context aContext) {

        final int requestCode = 550;
        Intent intent = new Intent("com.dravitro.geosdk.alarm");
        intent.putExtra("alarmRequestId", requestCode);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                aContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        // The first fire is seven days from now in elapsed time; repeats are inexact and do not
        // wake the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY * 7,
                AlarmManager.INTERVAL_DAY * 7,
                alarmIntent);
    }

    private static void cancelWeeklyAlarm(Context aContext) {

        final int requestCode = 550;
        Intent intent = new Intent("com.dravitro.geosdk.alarm");
        intent.putExtra("alarmRequestId", requestCode);
        // Must use the same action and request code as scheduleWeeklyAlarm so that it matches that
        // PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                aContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // Cancelling the PendingIntent itself makes isAlarmScheduled return false afterwards, so
        // the next enableComponents schedules a new alarm.
        alarmIntent.cancel();
    }
}
