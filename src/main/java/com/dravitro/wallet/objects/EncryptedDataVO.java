/*
 * Carries a list of encrypted strings with the session token they belong to; the getter returns
 * the list that was set.
 */
package com.dravitro.wallet.objects;

import java.util.ArrayList;

public class EncryptedDataVO {
    ArrayList<String> encryptedArray;
    String token;

    public ArrayList<String> getEncryptedArray() { return encryptedArray; }

    public void setEncryptedArray(ArrayList<String> encryptedArray) { this.encryptedArray = encryptedArray; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }
}
