/*
 * Single callback signalling that an offline alert has completed.
 */
package com.dravitro.interfaces;

public interface OfflineAlertFinishEvent {
    void onComplete();
}
