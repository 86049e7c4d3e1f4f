/*
 * Plain data holder for reference values in a profile response: a delivery service location, a
 * fuel surcharge, a list of service type names and a separate customer default location. Each
 * value is read and written through a matching getter and setter with no checks and no copying.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

import java.util.List;

public class RefData {

    private DeliveryServiceLocation deliveryServiceLocation;
    /**
     * A primitive double, so when never set it reads as 0.0; an absent surcharge cannot be told
     * apart from a zero one.
     */
    private double fuelSurcharge;
    /**
     * The getter returns the same list reference the setter stored, so changes made through it
     * show here; null until set.
     */
    private List<String> availableServiceTypes;
    /**
     * Same type as deliveryServiceLocation but held separately, so the two locations can differ.
     */
    private DeliveryServiceLocation customerDefaultDeliveryServiceLocation;

    public DeliveryServiceLocation getDeliveryServiceLocation() {
        return deliveryServiceLocation;
    }

    public void setDeliveryServiceLocation(DeliveryServiceLocation deliveryServiceLocation) {
        this.deliveryServiceLocation = deliveryServiceLocation;
    }

    public double getFuelSurcharge() {
        return fuelSurcharge;
    }

    public void setFuelSurcharge(double fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    public List<String> getAvailableServiceTypes() {
        return availableServiceTypes;
    }

    public void setAvailableServiceTypes(List<String> availableServiceTypes) {
        this.availableServiceTypes = availableServiceTypes;
    }

    public DeliveryServiceLocation getCustomerDefaultDeliveryServiceLocation() {
        return customerDefaultDeliveryServiceLocation;
    }

    public void setCustomerDefaultDeliveryServiceLocation(DeliveryServiceLocation customerDefaultDeliveryServiceLocation) {
        this.customerDefaultDeliveryServiceLocation = customerDefaultDeliveryServiceLocation;
    }
}
