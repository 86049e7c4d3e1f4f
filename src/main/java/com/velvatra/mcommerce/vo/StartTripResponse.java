/*
 * State returned when a trip starts or resumes: trip and store ids, a customer credential, totals
 * held as strings, an audit reason id, and flags for deliVision, resume, profile completion,
 * scanitTc, brandTc and tcCustomerGracePeriod. Every member is a plain field with a getter and
 * setter and no validation. All six booleans are explicitly initialised to false, and email starts
 * as an empty string, so an unset email reads empty rather than null.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

public class StartTripResponse extends BaseResponse {
	private String customerCredential;
	/**
	 * An int here, so a store id that is never set reads 0.
	 */
	private int storeId;
	private boolean deliVisionAvailable = false;
	private boolean isResumeTrip = false;
	private String tripId;
	private String netTotal;
	private String psaSavings;
	private int auditReasonId;
	private boolean isProfileCompleted = false;
	/**
	 * scanitTc is read by isScanitTcAgreed and written by setScanitTcAccepted, and brandTc by
	 * isBrandTcAccepted and setBrandTcAccepted, so the method names, not the field names, define
	 * the bean properties.
	 */
	private boolean scanitTc = false;
	private boolean brandTc = false;
	private boolean tcCustomerGracePeriod = false;
	private String email = "";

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

	public boolean isBrandTcAccepted() {
		return brandTc;
	}

	public void setBrandTcAccepted(boolean brandTc) {
		this.brandTc = brandTc;
	}

	public boolean isScanitTcAgreed() {
		return scanitTc;
	}

	public void setScanitTcAccepted(boolean scanitTc) {
		this.scanitTc = scanitTc;
	}

	/**
	 * Because both accessors use getIs and setIs prefixes, the bean property name is
	 * isProfileCompleted.
	 */
	public boolean getIsProfileCompleted() {
		return isProfileCompleted;
	}

	public void setIsProfileCompleted(boolean isProfileCompleted) {
		this.isProfileCompleted = isProfileCompleted;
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

	public void setResumeTrip(boolean isResumeTrip) {
		this.isResumeTrip = isResumeTrip;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getCustomerCredential() {
		return customerCredential;
	}

	public void setCustomerCredential(String customerCredential) {
		this.customerCredential = customerCredential;
	}

}
