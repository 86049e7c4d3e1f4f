/*
 * Carries a shopping trip's totals back to the client as a BaseResponse subclass: gross, net and
 * net-with-tax totals, tax, savings, item count, status number, trip id, tax disclaimer and the
 * DisplayItems list. Every money value is an already formatted String, and no method here computes
 * or checks one value from another. All fields stay at Java defaults (null, 0) until set.
 */
package com.velvatra.mcommerce.dataitems;

import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

/**
 * POJO class containing the details of the trip summary entity.
 */

public class TripSummary extends BaseResponse {

    /**
     * Totals are stored as given; netTotalWithTaxFormatted is not derived from netTotalFormatted
     * plus taxFormatted, so whoever fills the object must keep them consistent.
     */
    private String grossTotalFormatted;
    private String netTotalFormatted;
    private String netTotalWithTaxFormatted;
    /**
     * Kept separately from displayItems: nothing recomputes this count when the list changes, and
     * it stays 0 until set.
     */
    private int numberItemsInCart;
    private String taxFormatted;
    /**
     * A bare int with no mapping to an enum in this class; it is 0 until set.
     */
    private int tripStatusNumber;
    private List<DisplayItems> displayItems;
    private String taxDisclaimer;
    private String tripId;

    /**
     * totalSavingsFormatted is its own value and is not computed from the targeted and
     * non-targeted coupon savings.
     */
    private String targetedCouponSavingsFormatted;
    private String nonTargetedCouponSavingsFormatted;
    private String totalSavingsFormatted;

    public int getTripStatusNumber() {
        return tripStatusNumber;
    }

    public void setTripStatusNumber(int tripStatusNumber) {
        this.tripStatusNumber = tripStatusNumber;
    }

    public List<DisplayItems> getDisplayItems() {
        return displayItems;
    }

    /**
     * Keeps the caller's list reference as is, null included, so later changes to that list show
     * through getDisplayItems.
     */
    public void setDisplayItems(List<DisplayItems> displayItems) {
        this.displayItems = displayItems;
    }

    public String getGrossTotalFormatted() {
        return grossTotalFormatted;
    }

    public void setGrossTotalFormatted(String grossTotalFormatted) {
        this.grossTotalFormatted = grossTotalFormatted;
    }

    public int getNumberItemsInCart() {
        return numberItemsInCart;
    }

    public void setNumberItemsInCart(int numberItemsInCart) {
        this.numberItemsInCart = numberItemsInCart;
    }

    public String getNetTotalFormatted() {
        return netTotalFormatted;
    }

    public void setNetTotalFormatted(String netTotalFormatted) {
        this.netTotalFormatted = netTotalFormatted;
    }

    public String getTaxDisclaimer() {
        return taxDisclaimer;
    }

    public void setTaxDisclaimer(String taxDisclaimer) {
        this.taxDisclaimer = taxDisclaimer;
    }

    public String getTargetedCouponSavingsFormatted() {
        return targetedCouponSavingsFormatted;
    }

    public void setTargetedCouponSavingsFormatted(String targetedCouponSavingsFormatted) {
        this.targetedCouponSavingsFormatted = targetedCouponSavingsFormatted;
    }

    public String getNonTargetedCouponSavingsFormatted() {
        return nonTargetedCouponSavingsFormatted;
    }

    public void setNonTargetedCouponSavingsFormatted(String nonTargetedCouponSavingsFormatted) {
        this.nonTargetedCouponSavingsFormatted = nonTargetedCouponSavingsFormatted;
    }

    public String getTotalSavingsFormatted() {
        return totalSavingsFormatted;
    }

    public void setTotalSavingsFormatted(String totalSavingsFormatted) {
        this.totalSavingsFormatted = totalSavingsFormatted;
    }

    public String getTaxFormatted() {
        return taxFormatted;
    }

    public void setTaxFormatted(String taxFormatted) {
        this.taxFormatted = taxFormatted;
    }

    public String getNetTotalWithTaxFormatted() {
        return netTotalWithTaxFormatted;
    }

    public void setNetTotalWithTaxFormatted(String netTotalWithTaxFormatted) {
        this.netTotalWithTaxFormatted = netTotalWithTaxFormatted;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
