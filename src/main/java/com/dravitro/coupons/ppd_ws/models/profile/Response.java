/*
 * Top-level profile response that groups the account information, the address list, address
 * defaults, retailer card, Opco and reference data into one object. Each part is stored and
 * returned by reference through plain getters and setters, and any part never set stays null.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

import java.util.List;

public class Response {

    private Information information;
    /**
     * Kept as the list handed to the setter; null until set, which is not the same as an empty
     * list.
     */
    private List<Address> addresses;
    private AddressDefaults addressDefaults;
    private RetailerCard retailerCard;
    private Opco opco;
    /**
     * Holds the RefData object from this package, which carries the surcharge and delivery
     * location values.
     */
    private RefData refData;

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public AddressDefaults getAddressDefaults() {
        return addressDefaults;
    }

    public void setAddressDefaults(AddressDefaults addressDefaults) {
        this.addressDefaults = addressDefaults;
    }

    public RetailerCard getRetailerCard() {
        return retailerCard;
    }

    public void setRetailerCard(RetailerCard retailerCard) {
        this.retailerCard = retailerCard;
    }

    public Opco getOpco() {
        return opco;
    }

    public void setOpco(Opco opco) {
        this.opco = opco;
    }

    public RefData getRefData() {
        return refData;
    }

    public void setRefData(RefData refData) {
        this.refData = refData;
    }
}
