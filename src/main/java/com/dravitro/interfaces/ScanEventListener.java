package com.dravitro.interfaces;

/**
 * Interface that defines the callback for when a
 * new scan is required
 */
public interface ScanEventListener {
    void onScanRequest(int requestCode, int resultCode, boolean isPriceCheck);
}
