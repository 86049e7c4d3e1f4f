/*
 * Holds the wallet's payment configuration as one shared, lazily created instance that other code
 * reads through getters. setSettingsValue copies a successful SettingsResponse into the fields
 * through the setters and passes the coupon, release-version and Delivision values on to
 * AppSettings. hasPaymentType maps a card name to a category and tests it against the paymentTypes
 * text. Fields keep their defaults, or the values the constructor sets for Home entry, until a
 * settings response or a setter replaces them.
 */
package com.dravitro.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.velvatra.mcommerce.enums.MobileCheckoutMethod;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.vo.SettingsResponse;

import java.util.List;

public class WalletSettings {
	
	/**
	 * Created on the first getInstance call, so the constructor's Home check reads AppSettings as
	 * it stands at that moment.
	 */
	private static WalletSettings instance;
	private MobileCheckoutMethod checkoutMethod;
	private MobilePaymentMode paymentMode = MobilePaymentMode.OFF;
	/**
	 * Empty text makes hasPaymentType return true for every card type.
	 */
	private String paymentTypes = "";
	private double beaconNear = 0.0;
	private double beaconFar = 0.0;
	/**
	 * Set to true by setPaymentMode or by a successful settings response; nothing here sets it
	 * back to false.
	 */
	private boolean hasPaymentSettings = false;
	private boolean auditStatus = false;
	private boolean isScanOfflineAvailable = false;
	/**
	 * Defaults to true, so beacon mode counts as available until a settings response says
	 * otherwise.
	 */
	private boolean beaconModeAvailable = true;
	private String deviceData;
	private List<PaymentCardObject> paymentCards;

	public WalletSettings() {
		
		// If we have come here from Home, assume that ALL payment types are available for now
		if (AppSettings.getInstance().isWalletFromHome()) {
			if (!hasPaymentSettings) {
				paymentMode = MobilePaymentMode.ON;
				paymentTypes = "";
			}
		}
	}

	public static WalletSettings getInstance() {
		
		if (instance == null) {
			instance = new WalletSettings();
		}
		return instance;
	}

	public MobileCheckoutMethod getCheckoutMethod() {
		
		return checkoutMethod;
	}

	public void setCheckoutMethod(MobileCheckoutMethod checkoutMethod) {
		
		this.checkoutMethod = checkoutMethod;
	}

	public MobilePaymentMode getPaymentMode() {
		
		return paymentMode;
	}

	public void setPaymentMode(MobilePaymentMode paymentMode) {
		
		// Any explicit mode, OFF included, marks that payment settings now exist.
		this.hasPaymentSettings = true;
		this.paymentMode = paymentMode;
	}

	// Check is a specified card type is enabled (by the retailer)
	public boolean hasPaymentType(String cardType)
	{
		// Cater for card name differences
		if (cardType.equalsIgnoreCase("Visa") || cardType.equalsIgnoreCase("Discover") || cardType.equalsIgnoreCase("American Express") || cardType.equalsIgnoreCase("MasterCard")) {
			cardType = "CREDIT/DEBIT";
		} else if (cardType.equalsIgnoreCase("GooglePay")) {
			cardType = "ANDROID PAY";
		} else {
			cardType = cardType.toUpperCase();
		}

		// A substring test on the uppercased name, so "CREDIT/DEBIT,ANDROID PAY" accepts both
		// "Visa" and "GooglePay"; because contains is case-sensitive, the stored text must use
		// uppercase names.
		if (TextUtils.isEmpty(paymentTypes) || paymentTypes.contains(cardType)) {
			return true;
		}
		return false;
	}

	public void setPaymentTypes(String paymentTypes) {
		
		this.paymentTypes = paymentTypes;
	}

	public boolean hasPaymentSettings() {
		
		return hasPaymentSettings;
	}

	public double getBeaconNear() {
		
		return beaconNear;
	}

	public void setBeaconNear(double beaconNear) {
		
		this.beaconNear = beaconNear;
	}

	public double getBeaconFar() {
		
		return beaconFar;
	}

	public void setBeaconFar(double beaconFar) {
		
		this.beaconFar = beaconFar;
	}

	public boolean getAuditStatus() {
		
		return auditStatus;
	}

	public void setAuditStatus(boolean auditStatus) {
		
		this.auditStatus = auditStatus;
	}

	public boolean isScanOfflineAvailable() {
		
		return isScanOfflineAvailable;
	}

	public void setScanOfflineAvailable(boolean isScanOfflineAvailable) {
		
		this.isScanOfflineAvailable = isScanOfflineAvailable;
	}

	public void setSettingsValue(SettingsResponse response, Context context) {
		
		// Stays empty when the response failed; the debug log then shows an empty string and no
		// field changes.
		String paymentTypes = "";

		if (response.isSuccess()) {
			this.hasPaymentSettings = true;
			MobileCheckoutMethod mobileCheckoutMethod = response.getMobileCheckoutMethod();
			MobilePaymentMode mobilePaymentMode = response.getMobilePaymentMode();
			paymentTypes = response.getPaymentTypes();
			double beaconNear = response.getBeaconNear();
			double beaconFar = response.getBeaconFar();
			boolean auditStatus = response.getAuditStatus();
			boolean isScanOfflineAvailable = response.isScanItemOfflineAvailable();
			boolean isCouponModeAvailable = response.isCouponModeAvailable();
			boolean isBeaconModeAvailable = response.isBeaconModeAvailable();
			String backendReleaseVersion = response.getReleaseVersion();
			boolean isDelivisionAvailable = response.isDelivisionAvailable();

			// Fall back to Button mode when no single checkout method is selected
			if (mobileCheckoutMethod == MobileCheckoutMethod.NONE || mobileCheckoutMethod == MobileCheckoutMethod.BOTH)
				mobileCheckoutMethod = MobileCheckoutMethod.BUTTON;

			setCheckoutMethod(mobileCheckoutMethod);
			setPaymentMode(mobilePaymentMode);
			setPaymentTypes(paymentTypes);
			setBeaconNear(beaconNear);
			setBeaconFar(beaconFar);
			setAuditStatus(auditStatus);
			setScanOfflineAvailable(isScanOfflineAvailable);
			setBeaconModeAvailable(isBeaconModeAvailable);
			// These three values are kept in AppSettings instead of here; the coupon and
			// Delivision setters need the context, the release version does not.
			AppSettings.getInstance().setCouponModeAvailable(context, isCouponModeAvailable);
			AppSettings.getInstance().setBackendReleaseVersion(backendReleaseVersion);
			AppSettings.getInstance().setDelivisionAvailable(context, isDelivisionAvailable);
		}

		Logger.logDebug("Payment Settings", paymentTypes);
	}

	public String getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(String deviceData) {
		this.deviceData = deviceData;
	}

	public List<PaymentCardObject> getPaymentCards() {
		return paymentCards;
	}

	public void setPaymentCards(List<PaymentCardObject> paymentCards) {
		this.paymentCards = paymentCards;
	}

	public boolean isBeaconModeAvailable() {
		return beaconModeAvailable;
	}

	public void setBeaconModeAvailable(boolean beaconModeAvailable) {
		this.beaconModeAvailable = beaconModeAvailable;
	}
}
