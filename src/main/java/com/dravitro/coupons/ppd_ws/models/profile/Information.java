/*
 * Data holder for a user's details that nests an Attributes object beside Strings and long ids.
 * Accessors store and return values unchanged, and getAttributes hands back the same nested
 * instance rather than a copy.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

public class Information {
    private String handle;
    private String email;
    private String buddyEmail;
    /**
     * userId and currentOrderId are primitive longs, so under Gson a missing key reads as 0, not
     * null.
     */
    private long userId;
    private long currentOrderId;
    /**
     * userGuid is a String separate from the numeric userId; nothing here ties the two together.
     */
    private String userGuid;
    private String userType;
    private Boolean hasActivePaymentMethod;
    private Attributes attributes;
    private String preferredPaymentMethod;
    private String shopCode;
    private Boolean hasEBT;

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBuddyEmail() {
        return buddyEmail;
    }

    public void setBuddyEmail(String buddyEmail) {
        this.buddyEmail = buddyEmail;
    }

    public long getUserID() {
        return userId;
    }

    public void setUserID(long userId) {
        this.userId = userId;
    }

    public long getCurrentOrderID() {
        return currentOrderId;
    }

    public void setCurrentOrderID(long currentOrderId) {
        this.currentOrderId = currentOrderId;
    }

    public String getUserGUID() {
        return userGuid;
    }

    public void setUserGUID(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Null until set or filled from input, so callers must check it before reading Attributes
     * fields.
     */
    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

}
