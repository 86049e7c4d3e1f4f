package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * Reply of the session-clear call (FinalCall): the server's status, kept as text.
 */
public class FinalResponse extends BaseResponse {
    private String statusCode;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
