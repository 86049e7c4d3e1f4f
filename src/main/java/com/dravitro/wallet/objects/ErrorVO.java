/*
 * An error reply: a text message and a numeric error code, each stored and returned unchanged.
 */
package com.dravitro.wallet.objects;

public class ErrorVO {
    String message;
    int errorCode;

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
