package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * Response of the device fail-over request.
 */

public class FailOverResponse extends BaseResponse {
}
