/*
 * Subclasses BaseResponse without adding any members.
 */
package com.dravitro.objects;

import com.velvatra.mobile.vo.BaseResponse;

public class PbeResponse extends BaseResponse {
}
