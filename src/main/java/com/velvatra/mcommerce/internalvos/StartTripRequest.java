package com.velvatra.mcommerce.internalvos;

/**
 * Request sent to start a trip.
 */
public class StartTripRequest {
    // When true, a trip is created with the trip resume flag set to false
    private boolean byPassResumeTrip;

    /**
     * Defaults to false; the bypass takes effect only once set to true.
     */
    public boolean isByPassResumeTrip() {
        return byPassResumeTrip;
    }

    public void setByPassResumeTrip(boolean byPassResumeTrip) {
        this.byPassResumeTrip = byPassResumeTrip;
    }
}
