/*
 * An email entry, with the address stored in Value and its kind in Type.
 */
package com.dravitro.wallet.objects;

public class LREmailInfo {
    String Value;
    String Type;

    public String getEmailAddress() { return Value; }

    public void setEmailAddress(String emailAddress) { this.Value = emailAddress; }

    public void setType(String type) { this.Type = type; }
}
