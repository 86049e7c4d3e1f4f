/*
 * Notified when an information popup, identified by an int id, is shown or hidden.
 */
package com.dravitro.interfaces;

public interface InformationPopupListener {
    void onInfoPopupShow(int popupId);
    void onInfoPopupHide(int popupId);
}
