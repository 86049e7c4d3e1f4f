/*
 * Delivers one finished scan's result code, digits, session id and status flags.
 */
package com.dravitro.interfaces;

public interface ScannerCallBackListener {
    public void onScanComplete(int resultCode, String digits, String deviceSessionId, boolean isOffline, boolean isPendingUpload, boolean showRateDialog);
}
