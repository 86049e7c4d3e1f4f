/*
 * Receives the user's choice from a checkout dialog: cancel or go on to checkout.
 */
package com.dravitro.interfaces;

public interface CheckoutDialogCallBack {
    void onCancelClicked();
    void onCheckoutClicked();
}
