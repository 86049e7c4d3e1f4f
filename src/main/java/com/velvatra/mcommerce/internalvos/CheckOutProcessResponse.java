/*
 * Carries the result of a checkout step as a BaseResponse subclass: audit details, the trip status
 * in both numeric and enum form, and checkout and audit barcodes as number strings plus image
 * strings. It is a plain mutable bean; no method checks fields against each other or converts
 * between representations. Numbers and booleans start at 0 and false, and strings and the enum
 * start at null.
 */
package com.velvatra.mcommerce.internalvos;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * POJO class containing the details of the CheckOutProcess entity.
 */

public class CheckOutProcessResponse extends BaseResponse {

    /**
     * Stays 0 until set; this class gives no meaning to any particular reason id and does not tie
     * it to isAuditRequired.
     */
    private int auditReasonId;
    /**
     * The boolean fields carry an is prefix, but the accessors are
     * isAuditRequired/setAuditRequired and so on, so getter-based tools expose auditRequired,
     * auditPartial and auditCompleted.
     */
    private boolean isAuditRequired;
    private boolean isAuditPartial;
    private String auditMessage;    // Server provided audit message specific to this trip, if any
    private String auditSubMessage; // Detail aidetional information for the auditMessage
    private boolean isAuditCompleted;   // This flag indicates that the audit is completed

    /**
     * tripStatusNumber and tripStatus are set separately and nothing maps one to the other, so a
     * caller that sets one must set the other to keep them in step.
     */
    private int tripStatusNumber;
    private TripStatus tripStatus;

    private String checkoutBarcodeNumber;
    private String auditBarcodeNumber;

    /**
     * Image strings are stored as given; nothing here encodes or decodes them.
     */
    private String checkoutBarcodeImage;
    private String auditBarcodeImage;
    /**
     * One format field describes both checkoutBarcodeImage and auditBarcodeImage; there is no
     * per-image format.
     */
    private String barcodeImageFormat;

    public int getAuditReasonId() {
        return auditReasonId;
    }

    public void setAuditReasonId(int auditReasonId) {
        this.auditReasonId = auditReasonId;
    }

    public boolean isAuditRequired() {
        return isAuditRequired;
    }

    public void setAuditRequired(boolean auditRequired) {
        isAuditRequired = auditRequired;
    }

    public boolean isAuditPartial() {
        return isAuditPartial;
    }

    public void setAuditPartial(boolean auditPartial) {
        isAuditPartial = auditPartial;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public String getAuditSubMessage() {
        return auditSubMessage;
    }

    public void setAuditSubMessage(String auditSubMessage) {
        this.auditSubMessage = auditSubMessage;
    }

    public boolean isAuditCompleted() {
        return isAuditCompleted;
    }

    public void setAuditCompleted(boolean auditCompleted) {
        isAuditCompleted = auditCompleted;
    }

    public int getTripStatusNumber() {
        return tripStatusNumber;
    }

    public void setTripStatusNumber(int tripStatusNumber) {
        this.tripStatusNumber = tripStatusNumber;
    }

    public TripStatus getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
    }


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

    public String getCheckoutBarcodeImage() {
        return checkoutBarcodeImage;
    }

    public void setCheckoutBarcodeImage(String checkoutBarcodeImage) {
        this.checkoutBarcodeImage = checkoutBarcodeImage;
    }

    public String getAuditBarcodeImage() {
        return auditBarcodeImage;
    }

    public void setAuditBarcodeImage(String auditBarcodeImage) {
        this.auditBarcodeImage = auditBarcodeImage;
    }

    public String getBarcodeImageFormat() {
        return barcodeImageFormat;
    }

    public void setBarcodeImageFormat(String barcodeImageFormat) {
        this.barcodeImageFormat = barcodeImageFormat;
    }

}
