/*
 * Result holder for CSAT web service calls that adds a numeric status and a boolean flag to
 * BaseResponse.
 */
package com.dravitro.models

import com.velvatra.mobile.vo.BaseResponse

class GetCsatResponse(
    var status: Int = 0,
    var flag: Boolean = false
) : BaseResponse()
