// Stand-in for Play services' Geofence and its Builder (not served with LocationClient). Its
// transitions are set through LocationClient.transition, not computed from the region, so the
// region and expiry are not kept.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1;

    String getRequestId();

    final class Builder {

        private String requestId;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            return new BuiltGeofence(requestId, transitionTypes);
        }
    }
}

record BuiltGeofence(String requestId, int transitionTypes) implements Geofence {

    @Override
    public String getRequestId() {
        return requestId;
    }
}
