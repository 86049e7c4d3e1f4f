/*
 * Returns login outcome flags as a BaseResponse subclass: whether to resume a trip, whether an
 * email is registered, and two terms-acceptance flags.
 */
package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * POJO class containing the status of login attribute.
 */
public class LoginResponse extends BaseResponse {
    private boolean resumeTrip;
    /**
     * Defaults to true, unlike the other flags, so a response that never calls setEmailRegistered
     * reports a registered email.
     */
    private boolean emailRegistered = true;
    /**
     * The explicit false matches the Java default; resumeTrip likewise starts false.
     */
    private boolean tcScanITAccepted =false;
    private boolean tcBannerAccepted =false;

    public boolean isTcScanITAccepted() {
        return tcScanITAccepted;
    }

    public void setTcScanITAccepted(boolean tcScanITAccepted) {
        this.tcScanITAccepted = tcScanITAccepted;
    }

    public boolean isTcBannerAccepted() {
        return tcBannerAccepted;
    }

    public void setTcBannerAccepted(boolean tcBannerAccepted) {
        this.tcBannerAccepted = tcBannerAccepted;
    }


    public boolean isResumeTrip() {
        return resumeTrip;
    }

    public void setResumeTrip(boolean resumeTrip) {
        this.resumeTrip = resumeTrip;
    }

    public boolean isEmailRegistered() {
        return emailRegistered;
    }

    public void setEmailRegistered(boolean emailRegistered) {
        this.emailRegistered = emailRegistered;
    }


}
