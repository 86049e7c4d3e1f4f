// Stand-in for the beacon SDK's ProximityObserverBuilder (com.estimote.proximity_sdk.api): it keeps
// the error callback for the observer it builds; the power and monitoring modes change nothing here.
package com.estimote.proximity_sdk.api;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityObserverBuilder {

    private Function1<Throwable, Unit> onError;

    public ProximityObserverBuilder(Context context, EstimoteCloudCredentials credentials) {
    }

    public ProximityObserverBuilder withBalancedPowerMode() {
        return this;
    }

    public ProximityObserverBuilder withEstimoteSecureMonitoringDisabled() {
        return this;
    }

    public ProximityObserverBuilder onError(Function1<Throwable, Unit> onError) {
        this.onError = onError;
        return this;
    }

    public ProximityObserver build() {
        return new ProximityObserver(onError);
    }
}
