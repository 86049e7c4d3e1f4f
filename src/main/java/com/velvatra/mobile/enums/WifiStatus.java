package com.velvatra.mobile.enums;

/**
 * The device's Wi-Fi state relative to the in-store network, as WiFiConnectionManager reports it.
 */
public enum WifiStatus {
    WIFI_OFF, WIFI_ON, ASSOCIATED, SSID_VISIBLE, SSID_NOT_VISIBLE, UNKNOWN;

    public String getName() {
        return name();
    }
}
