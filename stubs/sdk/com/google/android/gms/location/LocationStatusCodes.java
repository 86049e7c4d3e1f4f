// Stand-in for Play services' LocationStatusCodes (the monolithic library before 6.5; not served
// here): the result codes of geofence calls and of geofence error intents.
package com.google.android.gms.location;

public final class LocationStatusCodes {

    public static final int SUCCESS = 0;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private LocationStatusCodes() { }
}
