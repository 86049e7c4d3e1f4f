package com.dravitro.proximity;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * The total call's reply: the trip's payment total and savings, as text, for mobile payment.
 */
public class TotalFail extends BaseResponse {
    private String paymentTotal;
    private String savings;

    public String getPaymentTotal() {
        return paymentTotal;
    }

    public void setPaymentTotal(String paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public String getSavings() {
        return savings;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }
}
