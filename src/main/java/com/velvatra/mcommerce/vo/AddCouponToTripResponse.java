/*
 * Adds no members; all of its content comes from BaseResponse.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

public class AddCouponToTripResponse extends BaseResponse {

}
