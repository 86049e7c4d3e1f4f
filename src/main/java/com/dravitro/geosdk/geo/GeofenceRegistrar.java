/*
 * Registers the geofences given to registerGeofences with the location client, always removing the
 * ones added under the same pending intent first. The add runs only from the removal callback, and
 * only if the removal succeeded. toAdd tells that callback whether it is registering or only
 * removing. The handler and toAdd are overwritten by each call, so one operation must finish
 * before the next starts.
 */
package com.dravitro.geosdk.geo;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

import com.dravitro.geosdk.transition.GeoTransitionsIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences with the location client, their transitions going to
 * GeoTransitionsIntentService. Registering replaces the geofences registered before. Results come
 * back on the handler: 4000 or 4001 for registerGeofences, 4002 or 4003 for removeGeofences.
 */
public class GeofenceRegistrar implements LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

    private final CatalinaGeoService service;
    private final LocationClient locationClient;
    /**
     * Replaced by each register or remove call; results of an earlier call still in progress go to
     * the newest handler.
     */
    private Handler handler;
    /**
     * Geofences to add once the old ones are removed; null when only removing.
     */
    private List<Geofence> toAdd;

    public GeofenceRegistrar(CatalinaGeoService aService, LocationClient aLocationClient) {
        service = aService;
        locationClient = aLocationClient;
    }

    /**
     * Raw list: every element must be a Geofence2, or the cast below throws ClassCastException.
     */
    public void registerGeofences(List aGeofences, Handler aHandler) {
        handler = aHandler;
        toAdd = new ArrayList<>();
        for (Object o : aGeofences) {
            Geofence2 g = (Geofence2) o;
            // Only id, centre and radius are used; slcRadius and tags are not passed to the
            // location client.
            toAdd.add(new Geofence.Builder()
                    .setRequestId(g.getId())
                    .setCircularRegion(g.getLatitude(), g.getLongitude(), g.getRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        // Removing first makes the new set replace the old; the add continues in
        // onRemoveGeofencesByPendingIntentResult.
        locationClient.removeGeofences(transitionsIntent(), this);
    }

    public void removeGeofences(Handler aHandler) {
        handler = aHandler;
        toAdd = null;
        locationClient.removeGeofences(transitionsIntent(), this);
    }

    /**
     * Mutable: the location services fill in the transition.
     */
    private PendingIntent transitionsIntent() {
        Intent intent = new Intent(service, GeoTransitionsIntentService.class);
        // Same service intent and request code 0 each time, so this yields the same pending intent
        // that the removal matches against earlier adds.
        return PendingIntent.getService(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
        boolean ok = statusCode == LocationStatusCodes.SUCCESS;
        // A null toAdd marks a plain removal, which reports its own result codes.
        if (toAdd == null) {
            handler.sendEmptyMessage(ok ? 4002 : 4003);
        } else if (ok) {
            // Adds under the pending intent returned by the removal, the same one built by
            // transitionsIntent.
            locationClient.addGeofences(toAdd, pendingIntent, this);
        } else {
            // A failed removal during registration is reported as a failed registration, and
            // nothing is added.
            handler.sendEmptyMessage(4001);
        }
    }

    @Override
    public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
        handler.sendEmptyMessage(statusCode == LocationStatusCodes.SUCCESS ? 4000 : 4001);
    }
}
