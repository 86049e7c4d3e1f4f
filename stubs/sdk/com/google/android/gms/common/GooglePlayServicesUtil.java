// Stand-in for Play services' GooglePlayServicesUtil (the monolithic library before 6.5; not
// served here). The stand-in location services are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() { }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
