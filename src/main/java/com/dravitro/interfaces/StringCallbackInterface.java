/*
 * Single callback that hands back a string once it has been read.
 */
package com.dravitro.interfaces;

public interface StringCallbackInterface {
    void onDataRead(String data);
}
