package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.enums.MobileCheckoutMethod;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mobile.vo.BaseResponse;

/**
 * Store settings. Each boolean flag defaults to false until set, and each object field defaults to
 * null.
 */
public class SettingsResponse extends BaseResponse {

	/**
	 * A String here, while StartTripResponse holds its storeId as an int; convert when moving a
	 * value between them.
	 */
	private String storeId;
	/**
	 * Near and far beacon values default to 0.0. No order between them is checked, so near may
	 * exceed far.
	 */
	private double beaconNear;
	private double beaconFar;
	/**
	 * Both enums stay null until set, so check for null before switching on them.
	 */
	private MobilePaymentMode mobilePaymentMode;
	/**
	 * A single String that is not split or checked here.
	 */
	private String paymentTypes;
	private MobileCheckoutMethod mobileCheckoutMethod;

	/**
	 * specifies whether the current user want to access cashier assist screen
	 */
	private boolean isCashierAssistScreenOn;

	/**
	 * Specifies whether beaconModeAvailable is available or not
	 */
	private boolean beaconModeAvailable;

	/**
	 * Specifies whether print receipt is required or not
	 */
	private boolean isPrintReceiptAvailable;

	/**
	 * specifies whether the audit status of the trip
	 */
	private boolean auditStatus;
	/**
	 * Specifies whether scanning items offline is available
	 */
	private boolean isScanItemOfflineAvailable;

	/**
	 * specifies whether the current user want to access couponModeAvailable
	 * mode
	 */
	private boolean couponModeAvailable;

	/**
	 * Specifies whether an email receipt is available
	 */
	private boolean isEmailReceiptAvailable;
	/**
	 * specifies whether the current user want open survey
	 */
	private boolean surveyAvailable =false;

	/**
	 * release version
	 */
	private String releaseVersion;
	/**
	 * delivision to check user is using delivision or not
	 */
	private boolean delivisionAvailable;

	/**
	 * returns isCashierAssistScreenOn value
	 * 
	 * @return
	 */
	public boolean isCashierAssistScreenOn() {
		// The accessors drop the is prefix, so bean tools name this property
		// cashierAssistScreenOn; the same holds for the other is-prefixed fields.
		return isCashierAssistScreenOn;
	}

	/**
	 * set isCashierAssistScreenOn
	 * 
	 * @param isCashierAssistScreenOn
	 */

	public void setCashierAssistScreenOn(boolean isCashierAssistScreenOn) {
		this.isCashierAssistScreenOn = isCashierAssistScreenOn;
	}

	/**
	 * returns store id
	 * 
	 * @return
	 */
	public String getStoreId() {
		return storeId;
	}

	/**
	 * set store id
	 * 
	 * @param storeId
	 */

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	/**
	 * returns mobile check out method
	 * 
	 * @return
	 */
	public MobileCheckoutMethod getMobileCheckoutMethod() {
		return mobileCheckoutMethod;
	}

	/**
	 * set mobile check out method
	 * 
	 * @param mobileCheckoutMethod
	 */

	public void setMobileCheckoutMethod(
			MobileCheckoutMethod mobileCheckoutMethod) {
		this.mobileCheckoutMethod = mobileCheckoutMethod;
	}

	/**
	 * returns mobile payment mode
	 * 
	 * @return
	 */
	public MobilePaymentMode getMobilePaymentMode() {
		return mobilePaymentMode;
	}

	/**
	 * set mobile payment mode
	 * 
	 * @param mobilePaymentMode
	 */

	public void setMobilePaymentMode(MobilePaymentMode mobilePaymentMode) {
		this.mobilePaymentMode = mobilePaymentMode;
	}

	/**
	 * returns payment types
	 * 
	 * @return
	 */
	public String getPaymentTypes() {
		return paymentTypes;
	}

	/**
	 * set payment types
	 * 
	 * @param paymentTypes
	 */

	public void setPaymentTypes(String paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	/**
	 * gets beacon near value
	 * 
	 * @return
	 */
	public double getBeaconNear() {
		return beaconNear;
	}

	/**
	 * set beaconnear value
	 * 
	 * @param beaconNear
	 */
	public void setBeaconNear(double beaconNear) {
		this.beaconNear = beaconNear;
	}

	/**
	 * gets beacon far value
	 * 
	 * @return
	 */
	public double getBeaconFar() {
		return beaconFar;
	}

	/**
	 * set beaconfar value
	 * 
	 * @param beaconFar
	 */
	public void setBeaconFar(double beaconFar) {
		this.beaconFar = beaconFar;
	}

	/**
	 * returns isPrintReceiptAvailable value
	 * 
	 * @return
	 */
	public boolean isPrintReceiptAvailable() {
		return isPrintReceiptAvailable;
	}

	/**
	 * set isPrintReceiptAvailable value
	 * 
	 * @param isPrintReceiptAvailable
	 */

	public void setPrintReceiptAvailable(boolean isPrintReceiptAvailable) {
		this.isPrintReceiptAvailable = isPrintReceiptAvailable;
	}

	/**
	 * returns auditStatus value
	 * 
	 * @return
	 */
	public boolean getAuditStatus() {
		// Read through getAuditStatus, not an is-prefixed getter, unlike the other flags in this
		// class.
		return auditStatus;
	}

	/**
	 * set auditStatus value
	 * 
	 * @param auditStatus
	 */

	public void setAuditStatus(boolean auditStatus) {
		this.auditStatus = auditStatus;
	}

	/**
	 * returns isScanItemOfflineAvailable
	 * 
	 * @return
	 */
	public boolean isScanItemOfflineAvailable() {
		return isScanItemOfflineAvailable;
	}

	/**
	 * set isScanItemOfflineAvailable
	 * 
	 * @param isScanItemOfflineAvailable
	 */

	public void setScanItemOfflineAvailable(boolean isScanItemOfflineAvailable) {
		this.isScanItemOfflineAvailable = isScanItemOfflineAvailable;
	}

	/**
	 * returns couponModeAvailable value
	 * 
	 * @return
	 */
	public boolean isCouponModeAvailable() {
		return couponModeAvailable;
	}

	/**
	 * set couponModeAvailable value
	 * 
	 * @param couponModeAvailable
	 */

	public void setCouponModeAvailable(boolean couponModeAvailable) {
		this.couponModeAvailable = couponModeAvailable;
	}

	/**
	 * returns isEmailReceiptAvailable value
	 * 
	 * @return
	 */
	public boolean isEmailReceiptAvailable() {
		return isEmailReceiptAvailable;
	}

	/**
	 * set isEmailReceiptAvailable value
	 * 
	 * @param isEmailReceiptAvailable
	 */

	public void setEmailReceiptAvailable(boolean isEmailReceiptAvailable) {
		this.isEmailReceiptAvailable = isEmailReceiptAvailable;
	}

	/**
	 * @return the beaconModeAvailable
	 */
	public boolean isBeaconModeAvailable() {
		return beaconModeAvailable;
	}

	/**
	 * @param beaconModeAvailable
	 *            the beaconModeAvailable to set
	 */
	public void setBeaconModeAvailable(boolean beaconModeAvailable) {
		this.beaconModeAvailable = beaconModeAvailable;
	}

	/**
	 * @return the surveyAvailable
	 */
	public boolean isSurveyAvailable() {
		return surveyAvailable;
	}

	/**
	 * @param surveyAvailable
	 *            the surveyAvailable to set
	 */
	public void setSurveyAvailable(boolean surveyAvailable) {
		this.surveyAvailable = surveyAvailable;
	}

	/**
	 * @return the releaseVersion
	 */
	public String getReleaseVersion() {
		// Kept as an unparsed String; no format is checked.
		return releaseVersion;
	}

	/**
	 * @param releaseVersion
	 *            the releaseVersion to set
	 */
	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	/**
	 * @return the delivisionAvailable
	 */
	public boolean isDelivisionAvailable() {
		// Spelled delivision here but deliVision in StartTripResponse; the accessor names differ
		// in case.
		return delivisionAvailable;
	}

	/**
	 * @param delivisionAvailable the delivisionAvailable to set
	 */
	public void setDelivisionAvailable(boolean delivisionAvailable) {
		this.delivisionAvailable = delivisionAvailable;
	}

}
