/*
 * Callbacks reporting cart outcomes: checkout, an added item, session problems or cancellation.
 */
package com.dravitro.interfaces;

public interface AddCardListener {
    void checkout(boolean isBack);

    void onItemAdded();

    void onCartInvalidUserSession();

    void onCancel();

    void onCartMultipleUsers();


}
