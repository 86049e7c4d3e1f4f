/*
 * Public entry point for host apps: startGeoFencing validates a Bundle of settings, stores them in
 * preferences, marks geofencing active and asks GeofenceManager to start the service, while
 * stopGeoFencing clears the flag and asks it to stop. updateCustomer changes the stored customer
 * data without restarting anything, and enableFileLogging turns on file logging only when storage
 * write permission is granted.
 */
package com.dravitro.geosdk.geo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.StatusCode;

public final class CatalinaGeo {

    /**
     * Used when the Bundle carries no mode or an unknown one.
     */
    public static final int SDK_MODE_TRANSITION = 1; //default mode
    public static final int SDK_MODE_OFFER = 2;

    //extras for service request
    public static final String SERVER_ADDRESS = "serverAddress";
    public static final String OPCO = "opco";
    public static final String STORE_ID = "storeId";
    public static final String SDK_MODE = "sdkMode";
    public static final String CUSTOMER_CREDENTIAL = "customerCredential";

    //extras for status update
    public static final String STATUS_UPDATE_CODE = "statusCode";

    //extras for geofence transition
    public static final String GEO_TRANSITION = "geoTransition";

    //extras for geofence offer
    public static final String GEO_OFFER = "geoOffer";

    private CatalinaGeo() {}

    public static String getVersion() {

        return "2.0";
    }

    /**
     * Returns a failure code without starting anything when geofencing is already active or when
     * the server address or opco is blank. Values are trimmed before they are stored, a store id
     * is kept only when not blank, and a mode of, say, 5 falls back to transition mode. A blank
     * credential fails only in offer mode, and by then the address, opco, store id and mode are
     * already stored.
     */
    public static StatusCode startGeoFencing(Bundle aGeoParameters, Context aContext) {

        //check that we are not already active
        if (GeoPreferences.isGeoAlreadyActive(aContext)) {

            return StatusCode.GEOFENCING_ALREADY_ACTIVE;
        }

        //validate required configuration parameters
        String mts = aGeoParameters.getString(SERVER_ADDRESS);
        if (GeofenceManager.isBlank(mts)) {
            return StatusCode.SERVER_ADDRESS_NOT_PROVIDED;
        }
        String opcoKey = aGeoParameters.getString(OPCO);
        if (GeofenceManager.isBlank(opcoKey)) {
            return StatusCode.OPCO_NOT_PROVIDED;
        }

        //configuration parameters are all ok so far
        GeoPreferences.setMtsServerAddress(aContext, mts.trim());
        GeoPreferences.setOpcoKey(aContext, opcoKey.trim());

        //validate optional configuration parameters
        String storeId = aGeoParameters.getString(STORE_ID);
        if (!GeofenceManager.isBlank(storeId)) {
            GeoPreferences.setStoreId(aContext, storeId.trim());
        }
        int sdkMode = aGeoParameters.getInt(SDK_MODE, SDK_MODE_TRANSITION);
        if (sdkMode != SDK_MODE_TRANSITION && sdkMode != SDK_MODE_OFFER) {
            sdkMode = SDK_MODE_TRANSITION;
        }
        GeoPreferences.setSdkMode(aContext, sdkMode);

        //more configuration parameters (need sdk mode to check)
        String custCredential = aGeoParameters.getString(CUSTOMER_CREDENTIAL);
        if (GeofenceManager.isBlank(custCredential)) { //no credential provided
            if (sdkMode == SDK_MODE_OFFER) { //but we need it
                return StatusCode.CUSTOMER_CREDENTIAL_NOT_PROVIDED;
            }
        } else { //credential provided, save it
            GeoPreferences.setCustomerCredential(aContext, custCredential.trim());
        }

        // Set before the start request, so later calls return GEOFENCING_ALREADY_ACTIVE until
        // stopGeoFencing clears it, whatever status GeofenceManager returns.
        GeoPreferences.setGeoAlreadyActive(aContext, Boolean.valueOf(true));
        return GeofenceManager.startGeofencing(aContext);
    }

    public static StatusCode stopGeoFencing(Context aContext) {

        GeoPreferences.setGeoAlreadyActive(aContext, Boolean.valueOf(false));
        return GeofenceManager.stopGeofencing(aContext);
    }

    /**
     * A null argument leaves that stored value unchanged; non-null values are stored as given,
     * without the trimming or blank check used at start.
     */
    public static void updateCustomer(Context aContext,
                                      String aCustomerCredential,
                                      String aStoreId) {

        if (aCustomerCredential != null) {
            GeoPreferences.setCustomerCredential(aContext, aCustomerCredential);
        }
        if (aStoreId != null) {
            GeoPreferences.setStoreId(aContext, aStoreId);
        }
    }

    /**
     * Returns false and leaves preferences untouched when WRITE_EXTERNAL_STORAGE is not granted to
     * this package.
     */
    public static boolean enableFileLogging(Context aContext) {

        PackageManager pm = aContext.getPackageManager();
        String writePerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String appPkn = aContext.getPackageName();
        int hasWritePerm = pm.checkPermission(writePerm, appPkn);
        if (hasWritePerm == PackageManager.PERMISSION_GRANTED) {
            //has required permission
            GeoPreferences.enableLogToFile(aContext);
            return true;
        } else {
            //does not have required permission
            return false;
        }
    }
}
