// Stand-in for Play services' LocationClient (the monolithic library before 6.5; no served version
// has it). There is no location provider: a test or a run sets the device's position with
// setLocation (null: location turned off, which drops the geofences and sends their intents a
// GEOFENCE_NOT_AVAILABLE error), and transition(type, ids) stands for the device entering or
// leaving the registered geofences with those ids: each one's PendingIntent is sent with the
// transition. Callbacks run on the main thread, as the library's do.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class LocationClient {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private static final String EXTRA_TRANSITION = "gms.location.transition";
    private static final String EXTRA_GEOFENCES = "gms.location.geofences";
    private static final String EXTRA_ERROR = "gms.location.error";

    /** Where a geofence's transitions go. */
    private record Target(PendingIntent intent, Context context) { }

    private static Location location;
    private static final Map<String, BuiltGeofence> geofences = new LinkedHashMap<>(); // by request id
    private static final Map<String, Target> targets = new LinkedHashMap<>();          // by request id
    private static final Map<LocationListener, Integer> listeners = new LinkedHashMap<>(); // fixes left

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;

    /**
     * The failure listener is never kept or called, unlike Play services, which reports a failed
     * connect through it; here connect always succeeds.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
        if (location == null) {
            for (Target target : new LinkedHashSet<>(targets.values())) {
                send(target, new Intent().putExtra(EXTRA_ERROR, LocationStatusCodes.GEOFENCE_NOT_AVAILABLE));
            }
            geofences.clear();
            targets.clear();
            return;
        }
        for (LocationListener listener : new ArrayList<>(listeners.keySet())) {
            deliver(listener);
        }
    }

    public static void transition(int transitionType, String... requestIds) {
        Map<Target, ArrayList<String>> hits = new LinkedHashMap<>();
        for (String id : requestIds) {
            BuiltGeofence geofence = geofences.get(id);
            if (geofence != null && (geofence.transitionTypes() & transitionType) != 0) {
                hits.computeIfAbsent(targets.get(id), k -> new ArrayList<>()).add(id);
            }
        }
        hits.forEach((target, ids) -> send(target, new Intent()
                .putExtra(EXTRA_TRANSITION, transitionType).putStringArrayListExtra(EXTRA_GEOFENCES, ids)));
    }

    private static void send(Target target, Intent fillIn) {
        try {
            target.intent().send(target.context(), 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // nobody is left to tell
        }
    }

    private static void deliver(LocationListener listener) {
        int left = listeners.get(listener) - 1;
        if (left > 0) {
            listeners.put(listener, left);
        } else {
            listeners.remove(listener);
        }
        Location fix = new Location(location);
        post(() -> listener.onLocationChanged(fix));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> triggering = new ArrayList<>();
        for (String id : intent.getStringArrayListExtra(EXTRA_GEOFENCES)) {
            triggering.add(new Geofence.Builder().setRequestId(id).build());
        }
        return triggering;
    }

    public void connect() {
        connected = true;
        post(() -> callbacks.onConnected(null));
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This and the geofence calls work without connect, unlike Play services, whose LocationClient
     * throws IllegalStateException when they are called before onConnected.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        listeners.put(listener, request.numUpdates);
        if (location != null) {
            deliver(listener);
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Geofences with the id of one already registered replace it. With location off none is added
     * and the result is GEOFENCE_NOT_AVAILABLE.
     */
    public void addGeofences(List<Geofence> newGeofences, PendingIntent intent, OnAddGeofencesResultListener listener) {
        // Any number of geofences is kept, unlike Play services, which allows at most 100 active
        // geofences per app and rejects the rest.
        String[] ids = new String[newGeofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = newGeofences.get(i).getRequestId();
            if (location != null) {
                geofences.put(ids[i], (BuiltGeofence) newGeofences.get(i));
                targets.put(ids[i], new Target(intent, context));
            }
        }
        int status = location != null ? LocationStatusCodes.SUCCESS : LocationStatusCodes.GEOFENCE_NOT_AVAILABLE;
        post(() -> listener.onAddGeofencesResult(status, ids));
    }

    public void removeGeofences(PendingIntent intent, OnRemoveGeofencesResultListener listener) {
        targets.values().removeIf(target -> target.intent().equals(intent));
        geofences.keySet().retainAll(targets.keySet());
        post(() -> listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, intent));
    }
}
