/*
 * Checkout result: a trip summary, a CheckOutStatus, and two barcodes, checkout and audit, each
 * sent both as a number string and as an encoded image string. An audit reason id and one image
 * format string complete it. The class stores whatever it is given and derives nothing.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mobile.vo.BaseResponse;

public class CheckOutResponse extends BaseResponse {
	private TripSummary tripSummary;
	private CheckOutStatus checkOutStatus;
	/**
	 * Checkout and audit values sit in parallel fields, so a barcode's number and its image are
	 * set separately and nothing ties them together.
	 */
	private String checkoutBarcodeNumber;
	private String auditBarcodeNumber;
	private String checkoutEncodedBarcodeImage;
	private String auditEncodedBarcodeImage;
	/**
	 * A primitive int, so it reads 0 rather than null when never set.
	 */
	private int auditReasonId;
	/**
	 * There is a single format field here, not one for each image.
	 */
	private String barcodeImageFormat;
    public int getAuditReasonId() {
		return auditReasonId;
	}

	public void setAuditReasonId(int auditReasonId) {
		this.auditReasonId = auditReasonId;
	}

	public CheckOutStatus getCheckOutStatus() {
		return checkOutStatus;
	}

	public void setCheckOutStatus(CheckOutStatus checkOutStatus) {
		this.checkOutStatus = checkOutStatus;
	}

	public TripSummary getTripSummary() {
		return tripSummary;
	}

	public void setTripSummary(TripSummary tripSummary) {
		this.tripSummary = tripSummary;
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

	public String getCheckoutEncodedBarcodeImage() {
		return checkoutEncodedBarcodeImage;
	}

	public void setCheckoutEncodedBarcodeImage(
			String checkoutEncodedBarcodeImage) {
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

}
