package com.dravitro.geosdk.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dravitro.geosdk.util.FileLogger;
import com.dravitro.geosdk.util.GeoPreferences;

/**
 * Restarts geofencing on alarm broadcasts and on boot. It also restarts on location provider
 * changes, but only while an earlier run still needs a retry.
 */
public class CatalinaGeoReceiver extends BroadcastReceiver {

    private static final String TAG = CatalinaGeoReceiver.class.getSimpleName();

    /**
     * True if either GPS or network location is on. If a check throws, the values found so far are
     * kept, so GPS found enabled before the throw still counts.
     */
    private boolean isLocationEnabled(Context aContext) {

        LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // exceptions will be thrown if provider is not permitted.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            networkEnabled = false;
        }

        return gpsEnabled || networkEnabled;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {

        FileLogger logger = FileLogger.getInstance(aContext);

        String actionReceived = aIntent.getAction();

        // The weekly alarm and the two-hour retry alarm share this action, so either one triggers
        // a restart.
        if (actionReceived.equals("com.dravitro.geosdk.alarm")) {
            logger.log(TAG, "Received an alarm!");

        } else if (actionReceived.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            logger.log(TAG, "Received a providers change event!");

            if (!isLocationEnabled(aContext)) {
                //we cannot do it without location enabled
                return;
            } else { //location enabled
                // Status 1 marks an unfinished or failed run. Status 0 means geofences are in
                // place, so nothing restarts.
                int geofenceStatus = GeoPreferences.getGeofencingStatus(aContext);
                if (geofenceStatus == 1) {
                    //geofencing process is in progress (errors) so proceed to retry
                } else { //geofencing does not need a retry, stop here
                    return;
                }
            }

        } else if (actionReceived.equals(Intent.ACTION_BOOT_COMPLETED)) {
            logger.log(TAG, "Received a boot complete!");

            //we reset the geofencing status, most likely all prior setup is lost (geofences)
            GeoPreferences.setGeofencingStatus(aContext, 1);
        } else { //unknown event
            return;
        }

        GeofenceManager.startGeofencing(aContext);
    }
}
