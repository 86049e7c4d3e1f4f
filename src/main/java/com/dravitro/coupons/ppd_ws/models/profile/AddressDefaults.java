/*
 * Holds two address ids as Strings with plain accessors. Under Gson's default settings they are
 * filled from the keys deliveryAddressId and billingAddressId, because Gson matches field names
 * and not the ID-spelled accessor names.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

public class AddressDefaults {

    private String deliveryAddressId;
    private String billingAddressId;

    public String getDeliveryAddressID() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressID(String deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getBillingAddressID() {
        return billingAddressId;
    }

    public void setBillingAddressID(String billingAddressId) {
        this.billingAddressId = billingAddressId;
    }

}
