// Stand-in for the beacon SDK's ProximityObserver (com.estimote.proximity_sdk.api). There are no
// beacons: the observer keeps the zones it is observing until their Handler stops, and a test or a
// run reports the device entering or leaving the zones with a tag (enter / exit) or a scanning
// error (error). The last observer built hears the reports and hands them to the app's callbacks
// on the main thread, as the SDK does.
package com.estimote.proximity_sdk.api;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProximityObserver {

    public interface Handler {
        void stop();
    }

    private static ProximityObserver current;

    private final Function1<Throwable, Unit> onError;
    private final List<ProximityZone> observed = new ArrayList<>();

    ProximityObserver(Function1<Throwable, Unit> onError) {
        this.onError = onError;
        current = this;
    }

    /** A null zone is observed as no zone at all. */
    public Handler startObserving(final ProximityZone zone) {
        if (zone != null) {
            observed.add(zone);
        }
        return () -> observed.remove(zone);
    }

    public static void enter(String tag) {
        report(tag, true);
    }

    public static void exit(String tag) {
        report(tag, false);
    }

    public static void error(final Throwable throwable) {
        final ProximityObserver observer = current;
        if (observer != null && observer.onError != null) {
            onMain(() -> observer.onError.invoke(throwable));
        }
    }

    private static void report(final String tag, final boolean entering) {
        final ProximityObserver observer = current;
        if (observer == null) {
            return;
        }
        onMain(() -> {
            for (ProximityZone zone : new ArrayList<>(observer.observed)) {
                if (zone.tag.equals(tag)) {
                    zone.report(entering);
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new android.os.Handler(Looper.getMainLooper()).post(runnable);
    }
}
