package com.dravitro.objects;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * Reply of CheckoutTokenService: the lane's payment status code ("125" paid, "-1" declined) and the
 * survey PIN, if any.
 */
public class ScanITCheckoutToken extends BaseResponse {
    private String statusCode;
    private String surveyLinkPin;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSurveyLinkPin() {
        return surveyLinkPin;
    }

    public void setSurveyLinkPin(String surveyLinkPin) {
        this.surveyLinkPin = surveyLinkPin;
    }
}
