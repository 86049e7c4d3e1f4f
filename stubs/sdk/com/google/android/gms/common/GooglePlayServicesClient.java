// Stand-in for Play services' GooglePlayServicesClient (the monolithic library before 6.5; not
// served here): the connection callbacks that LocationClient calls.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
