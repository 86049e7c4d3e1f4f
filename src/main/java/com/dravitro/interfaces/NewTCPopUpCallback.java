/*
 * Receives the user's answer to a popup: agree or decline, each tagged with a PopupType, plus
 * not-now and send-email taps, which carry no type.
 */
package com.dravitro.interfaces;

public interface NewTCPopUpCallback {
    void onAgreeTap(NewTCPopUpCallback.PopupType type);

    void onDeclineTap(NewTCPopUpCallback.PopupType type);

    void onNotNowTap();

    void onSendEmailTap();

    public static enum PopupType {
        ScanITPopup,
        BannerPopup,
        NONE
    }

}
