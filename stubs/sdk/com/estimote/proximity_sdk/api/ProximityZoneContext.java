// Stand-in for the beacon SDK's ProximityZoneContext (com.estimote.proximity_sdk.api): what a zone
// callback receives. The app reads nothing from it.
package com.estimote.proximity_sdk.api;

public class ProximityZoneContext {

    ProximityZoneContext() {
    }
}
