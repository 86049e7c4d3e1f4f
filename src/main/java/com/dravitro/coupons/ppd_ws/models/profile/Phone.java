/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

public class Phone {

}
