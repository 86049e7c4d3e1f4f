// Stand-in for the beacon SDK's zone builder (com.estimote.proximity_sdk.api), with the nested
// RangeBuilder(tag) that the app calls. The range is the beacons' business, so it is not kept.
package com.estimote.proximity_sdk.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityZoneBuilder {

    public static class RangeBuilder {

        private final String tag;
        private Function1<ProximityZoneContext, Unit> onEnter;
        private Function1<ProximityZoneContext, Unit> onExit;

        public RangeBuilder(String tag) {
            this.tag = tag;
        }

        public RangeBuilder inCustomRange(double range) {
            return this;
        }

        public RangeBuilder onEnter(Function1<ProximityZoneContext, Unit> onEnter) {
            this.onEnter = onEnter;
            return this;
        }

        public RangeBuilder onExit(Function1<ProximityZoneContext, Unit> onExit) {
            this.onExit = onExit;
            return this;
        }

        public ProximityZone build() {
            return new ProximityZone(tag, onEnter, onExit);
        }
    }
}
