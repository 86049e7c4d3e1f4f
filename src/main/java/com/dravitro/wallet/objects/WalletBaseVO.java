package com.dravitro.wallet.objects;

/**
 * Status part of every wallet server reply: success, message and code.
 */
public class WalletBaseVO {
    boolean success;
    String message;
    int code;

    public boolean getSuccess() { return success; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }
}
