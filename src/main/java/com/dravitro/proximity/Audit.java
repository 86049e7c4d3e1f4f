package com.dravitro.proximity;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * The audit call's reply: whether the store wants to audit this trip before mobile payment.
 */
public class Audit extends BaseResponse {
    private boolean isAuditRequire;

    public boolean getIsAuditRequire() {
        return isAuditRequire;
    }

    public void setIsAuditRequire(boolean isAuditRequire) {
        this.isAuditRequire = isAuditRequire;
    }
}
