/*
 * Callbacks from a registration flow, for closing it with an object or for starting login with a
 * key and value.
 */
package com.dravitro.interfaces;

public interface UserRegistrationListener {
    void closeBtnCallback(Object Object);

    void startUserLogin(String key, String value);

}
