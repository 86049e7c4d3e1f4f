/*
 * Data holder that mixes primitive longs and booleans with Strings and a map of Double fee
 * amounts. Under Gson's default settings the field names are the JSON keys. A missing key leaves a
 * long at 0 and a boolean at false, so an absent flag reads exactly like false, while String and
 * Map fields stay null. A fractional JSON value for a long field makes Gson throw rather than
 * truncate. Accessors store and return values unchanged.
 */
package com.dravitro.coupons.ppd_ws.models.profile;

import java.util.Map;

public class DeliveryServiceLocation {

    /**
     * The identifiers are primitive longs, so code cannot tell an id of 0 from one that was never
     * set.
     */
    private long serviceLocationId;
    private long storeId;
    private long priceZone;
    /**
     * Kept as the exact text received, so leading zeros or spacing survive unchanged.
     */
    private String zip;
    private String city;
    private long maxPupRadius;
    private boolean unattendedDeliveryAllowed;
    /**
     * Values are boxed Doubles, so an entry may hold null, and unboxing it into a double throws a
     * NullPointerException.
     */
    private Map<String, Double> feeAmounts;
    private boolean loyaltyCardAssignmentAllowed;
    private String loyaltyCardProgramTitle;
    private long loyaltyCardNumberLength;
    private long numberOfOrdersAhead;
    private boolean orderStatusEnabled;
    /**
     * A signed long, so negative values are allowed; nothing here limits the range.
     */
    private long hoursOffset;
    private boolean showRegularPrice;
    private boolean podBagAvailable;
    private boolean oneWayAvailable;
    private boolean serviceTypeSelectionForNewOrdersEnabled;
    private boolean topSpecialsEnabled;
    private boolean loadedCouponsEnabled;
    private String serviceType;
    private boolean clickAndCollect;
    private String state;
    private String storeNumber;

    public long getServiceLocationID() {
        return serviceLocationId;
    }

    public void setServiceLocationID(long serviceLocationId) {
        this.serviceLocationId = serviceLocationId;
    }

    public long getStoreID() {
        return storeId;
    }

    public void setStoreID(long storeId) {
        this.storeId = storeId;
    }

    public long getPriceZone() {
        return priceZone;
    }

    public void setPriceZone(long priceZone) {
        this.priceZone = priceZone;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getMaxPupRadius() {
        return maxPupRadius;
    }

    public void setMaxPupRadius(long maxPupRadius) {
        this.maxPupRadius = maxPupRadius;
    }

    public boolean getUnattendedDeliveryAllowed() {
        return unattendedDeliveryAllowed;
    }

    public void setUnattendedDeliveryAllowed(boolean unattendedDeliveryAllowed) {
        this.unattendedDeliveryAllowed = unattendedDeliveryAllowed;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by a caller show up in this
     * object.
     */
    public Map<String, Double> getFeeAmounts() {
        return feeAmounts;
    }

    /**
     * Stores the passed map by reference and accepts null; later changes the caller makes to that
     * map are seen here too.
     */
    public void setFeeAmounts(Map<String, Double> feeAmounts) {
        this.feeAmounts = feeAmounts;
    }

    public boolean getLoyaltyCardAssignmentAllowed() {
        return loyaltyCardAssignmentAllowed;
    }

    public void setLoyaltyCardAssignmentAllowed(boolean loyaltyCardAssignmentAllowed) {
        this.loyaltyCardAssignmentAllowed = loyaltyCardAssignmentAllowed;
    }

    public String getLoyaltyCardProgramTitle() {
        return loyaltyCardProgramTitle;
    }

    public void setLoyaltyCardProgramTitle(String loyaltyCardProgramTitle) {
        this.loyaltyCardProgramTitle = loyaltyCardProgramTitle;
    }

    public long getLoyaltyCardNumberLength() {
        return loyaltyCardNumberLength;
    }

    public void setLoyaltyCardNumberLength(long loyaltyCardNumberLength) {
        this.loyaltyCardNumberLength = loyaltyCardNumberLength;
    }

    public long getNumberOfOrdersAhead() {
        return numberOfOrdersAhead;
    }

    public void setNumberOfOrdersAhead(long numberOfOrdersAhead) {
        this.numberOfOrdersAhead = numberOfOrdersAhead;
    }

    public boolean getOrderStatusEnabled() {
        return orderStatusEnabled;
    }

    public void setOrderStatusEnabled(boolean orderStatusEnabled) {
        this.orderStatusEnabled = orderStatusEnabled;
    }

    public long getHoursOffset() {
        return hoursOffset;
    }

    public void setHoursOffset(long hoursOffset) {
        this.hoursOffset = hoursOffset;
    }

    public boolean getShowRegularPrice() {
        return showRegularPrice;
    }

    public void setShowRegularPrice(boolean showRegularPrice) {
        this.showRegularPrice = showRegularPrice;
    }

    public boolean getPodBagAvailable() {
        return podBagAvailable;
    }

    public void setPodBagAvailable(boolean podBagAvailable) {
        this.podBagAvailable = podBagAvailable;
    }

    public boolean getOneWayAvailable() {
        return oneWayAvailable;
    }

    public void setOneWayAvailable(boolean oneWayAvailable) {
        this.oneWayAvailable = oneWayAvailable;
    }

    public boolean getServiceTypeSelectionForNewOrdersEnabled() {
        return serviceTypeSelectionForNewOrdersEnabled;
    }

    public void setServiceTypeSelectionForNewOrdersEnabled(
        boolean serviceTypeSelectionForNewOrdersEnabled)
    {
        this.serviceTypeSelectionForNewOrdersEnabled = serviceTypeSelectionForNewOrdersEnabled;
    }

    public boolean getTopSpecialsEnabled() {
        return topSpecialsEnabled;
    }

    public void setTopSpecialsEnabled(boolean topSpecialsEnabled) {
        this.topSpecialsEnabled = topSpecialsEnabled;
    }

    public boolean getLoadedCouponsEnabled() {
        return loadedCouponsEnabled;
    }

    public void setLoadedCouponsEnabled(boolean loadedCouponsEnabled) {
        this.loadedCouponsEnabled = loadedCouponsEnabled;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public boolean getClickAndCollect() {
        return clickAndCollect;
    }

    public void setClickAndCollect(boolean clickAndCollect) {
        this.clickAndCollect = clickAndCollect;
    }

    /**
     * storeNumber is a String kept apart from the long storeId; nothing here keeps the two
     * consistent.
     */
    public String getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }
}
