package com.dravitro.wallet.objects;

/**
 * The server's RSA-encrypted AES key (Base64), with the secret to encrypt under it and the session
 * token the key was asked for.
 */
public class AESEncryptionKeyVO {
    String encryptedAesKey;
    String pin;
    String token;

    public String getKey() { return encryptedAesKey; }

    public void setKey(String key) { this.encryptedAesKey = key; }

    public String getPin() { return pin; }

    public void setPin(String pin) { this.pin = pin; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }
}
