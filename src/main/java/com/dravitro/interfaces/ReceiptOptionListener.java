/*
 * Receives which receipt choice the user picked: email only, print only or none.
 */
package com.dravitro.interfaces;

public interface ReceiptOptionListener {

    void onEmailOnlyClick();
    void onPrintOnlyClick();
    void onNoReceiptClick();
}
