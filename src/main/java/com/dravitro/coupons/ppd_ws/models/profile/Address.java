package com.dravitro.coupons.ppd_ws.models.profile;

/**
 * One address of the account; AddressDefaults refers to it by id.
 */
public class Address {

    private String id;
    private String line1;
    private String city;
    private String state;
    private String zip;
}
