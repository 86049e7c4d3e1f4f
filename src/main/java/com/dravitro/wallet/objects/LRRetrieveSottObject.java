/*
 * Carries one sott token string, which is read through getSottTokenToken and written through
 * setSottToken.
 */
package com.dravitro.wallet.objects;

public class LRRetrieveSottObject {
    private String sottToken;

    public String getSottTokenToken() { return sottToken; }

    public void setSottToken(String sottToken) {
        this.sottToken = sottToken;
    }
}
