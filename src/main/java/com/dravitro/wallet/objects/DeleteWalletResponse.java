/*
 * Status reply of a wallet delete: a message, plus a numeric code written through setSuccessCode.
 */
package com.dravitro.wallet.objects;

public class DeleteWalletResponse {
    String message;
    int code;

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public void setSuccessCode(int code) { this.code = code; }
}
