/*
 * Carries the result of starting a trip as a BaseResponse subclass: totals and savings as strings,
 * store and trip ids, audit reason, terms flags, profile and resume flags, customer email and
 * credential, and checkout and audit barcodes with their encoded images. Field declarations are
 * spread through the class next to their accessors rather than grouped at the top. Nothing here
 * computes or validates values; booleans start false, ints start at 0, email starts as "" and
 * other strings start at null.
 */
package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * POJO class containing the details of the StartTripProcess entity.
 */

public class StartTripProcessResponse extends BaseResponse {

    /**
     * Amounts are strings stored as given; no parsing or arithmetic happens here.
     */
    private String netTotal;
    private String psaSavings;
    private boolean deliVisionAvailable = false;
    private boolean isResumeTrip = false;
    private boolean isProfileCompleted = false;
    private boolean scanitTc = false;
    private boolean brandTc = false;
    private boolean tcCustomerGracePeriod = false;
    /**
     * Starts as an empty string instead of null, so callers reading it before setEmail get ""
     * rather than null; setEmail can still store null.
     */
    private String email = "";

    private String customerCredential;

    public boolean isTcCustomerGracePeriod() {
        return tcCustomerGracePeriod;
    }

    public void setTcCustomerGracePeriod(boolean tcCustomerGracePeriod) {
        this.tcCustomerGracePeriod = tcCustomerGracePeriod;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The accessor names differ from the field: isBrandTCAccepted and setBrandTCAccepted read and
     * write brandTc.
     */
    public boolean isBrandTCAccepted() {
        return brandTc;
    }

    public void setBrandTCAccepted(boolean brandTcAccepted) {
        this.brandTc = brandTcAccepted;
    }

    public boolean isScanItTCAccepted() {
        return scanitTc;
    }

    /**
     * setScanitTCAccepted and setScanItTCAccepted both write scanitTc, so either spelling updates
     * the value returned by isScanItTCAccepted.
     */
    public void setScanitTCAccepted(boolean scanitTcAccepted) {
        this.scanitTc = scanitTcAccepted;
    }

    public void setScanItTCAccepted(boolean scanItTcAccepted) {
        this.scanitTc = scanItTcAccepted;
    }

    /**
     * Uses a get prefix on a boolean and keeps "is" in the name, so getter-based tools see the
     * property isProfileCompleted.
     */
    public boolean getIsProfileCompleted() {
        return isProfileCompleted;
    }

    public void setIsProfileCompleted(boolean profileCompleted) {
        this.isProfileCompleted = profileCompleted;
    }

    public String getNetTotal() {
        return netTotal;
    }

    public void setNetTotal(String netTotal) {
        this.netTotal = netTotal;
    }

    public String getPsaSavings() {
        return psaSavings;
    }

    public void setPsaSavings(String psaSavings) {
        this.psaSavings = psaSavings;
    }


    private int auditReasonId;
    private String tripId;

    public int getAuditReasonId() {
        return auditReasonId;
    }

    public void setAuditReasonId(int auditReasonId) {
        this.auditReasonId = auditReasonId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public boolean isDeliVisionAvailable() {
        return deliVisionAvailable;
    }

    public void setDeliVisionAvailable(boolean deliVisionAvailable) {
        this.deliVisionAvailable = deliVisionAvailable;
    }

    public boolean isResumeTrip() {
        return isResumeTrip;
    }

    public void setResumeTrip(boolean resumeTrip) {
        isResumeTrip = resumeTrip;
    }

    /**
     * Stays 0 until set; it is declared here beside its accessors rather than with the other
     * fields.
     */
    private int storeId;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    private String checkoutBarcodeNumber;
    private String auditBarcodeNumber;


    /**
     * Named "encoded", unlike the checkoutBarcodeImage and auditBarcodeImage fields of the
     * checkout response; the strings are stored as given, and one barcodeImageFormat covers both
     * images.
     */
    private String checkoutEncodedBarcodeImage;
    private String auditEncodedBarcodeImage;

    private String barcodeImageFormat;


    public String getCheckoutBarcodeNumber() {
        return checkoutBarcodeNumber;
    }

    public void setCheckoutBarcodeNumber(String checkoutBarcodeNumber) {
        this.checkoutBarcodeNumber = checkoutBarcodeNumber;
    }

    public String getAuditBarcodeNumber() {
        return auditBarcodeNumber;
    }

    public void setAuditBarcodeNumber(String auditBarcodeNumber) {
        this.auditBarcodeNumber = auditBarcodeNumber;
    }

    public String getCheckoutEncodedBarcodeImage() {
        return checkoutEncodedBarcodeImage;
    }

    public void setCheckoutEncodedBarcodeImage(String checkoutEncodedBarcodeImage) {
        this.checkoutEncodedBarcodeImage = checkoutEncodedBarcodeImage;
    }

    public String getAuditEncodedBarcodeImage() {
        return auditEncodedBarcodeImage;
    }

    public void setAuditEncodedBarcodeImage(String auditEncodedBarcodeImage) {
        this.auditEncodedBarcodeImage = auditEncodedBarcodeImage;
    }

    public String getBarcodeImageFormat() {
        return barcodeImageFormat;
    }

    public void setBarcodeImageFormat(String barcodeImageFormat) {
        this.barcodeImageFormat = barcodeImageFormat;
    }

    public String getCustomerCredential() {
        return customerCredential;
    }

    /**
     * Stores the credential string as given, with no checks.
     */
    public void setCustomerCredential(String customerCredential) {
        this.customerCredential = customerCredential;
    }

}
