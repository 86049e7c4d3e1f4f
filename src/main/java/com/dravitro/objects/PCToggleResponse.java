/*
 * Holds a single nullable flag that says whether the price checker is enabled.
 */
package com.dravitro.objects;

public class PCToggleResponse {

    /**
     * Stays null until set.
     */
    private Boolean isPriceCheckerEnabled;

    public Boolean getPriceCheckerEnabled() {
        return isPriceCheckerEnabled;
    }

    public void setPriceCheckerEnabled(Boolean priceCheckerEnabled) {
        isPriceCheckerEnabled = priceCheckerEnabled;
    }
}
