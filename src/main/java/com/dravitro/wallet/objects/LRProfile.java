/*
 * A login profile: user id, first and last name, one email entry and the custom fields map.
 */
package com.dravitro.wallet.objects;

public class LRProfile {
    String uid;
    String firstName;
    String lastName;
    LREmailInfo emailInfo;
    LRCustomFields lrCustomFields;

    /**
     * Gson stores this profile inside LRLoginVO under the field name uid, not the accessor's uID
     * spelling.
     */
    public String getuID() { return uid; }

    public void setuID(String uid) { this.uid = uid; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public LREmailInfo getEmailInfo() { return emailInfo; }

    public void setEmailInfo(LREmailInfo emailInfo) { this.emailInfo = emailInfo; }

    public void setLrCustomFields(LRCustomFields lrCustomFields) { this.lrCustomFields = lrCustomFields; }
}
