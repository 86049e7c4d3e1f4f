/*
 * Callbacks from a cart drawer reporting checkout, either plain or with cart, session, user and
 * store data, plus item additions, session problems and cancellation.
 */
package com.dravitro.interfaces;

public interface CartDrawerEventListener {
    void checkout(boolean synToServer);

    void checkoutWithCartData(boolean synToServer,boolean isCartEmpty,String session_id, String userKey, String storeID);

    void onItemAdded();

    void onCartInvalidUserSession();

    void onCancel();

    void onCartMultipleUsers();

}
