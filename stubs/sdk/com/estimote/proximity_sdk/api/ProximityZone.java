// Stand-in for the beacon SDK's ProximityZone (com.estimote.proximity_sdk.api): a zone's tag and
// the app's callbacks for entering and leaving it, called by ProximityObserver's reports.
package com.estimote.proximity_sdk.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityZone {

    final String tag;
    private final Function1<ProximityZoneContext, Unit> onEnter;
    private final Function1<ProximityZoneContext, Unit> onExit;

    ProximityZone(String tag, Function1<ProximityZoneContext, Unit> onEnter, Function1<ProximityZoneContext, Unit> onExit) {
        this.tag = tag;
        this.onEnter = onEnter;
        this.onExit = onExit;
    }

    void report(boolean entering) {
        Function1<ProximityZoneContext, Unit> callback = entering ? onEnter : onExit;
        if (callback != null) {
            callback.invoke(new ProximityZoneContext());
        }
    }
}
