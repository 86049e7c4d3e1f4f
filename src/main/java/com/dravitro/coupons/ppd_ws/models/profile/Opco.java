package com.dravitro.coupons.ppd_ws.models.profile;

/**
 * Banner (operating company) of the account, e.g. {"code":"GNTL"}.
 */
public class Opco {

    private String code;
}
