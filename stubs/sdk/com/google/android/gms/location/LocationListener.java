// Stand-in for Play services' location LocationListener (not served with LocationClient): the
// callback of LocationClient.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
