package com.velvatra.mobile.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.OfferStatus;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.CredentialType;
import com.velvatra.mobile.enums.LogLevel;
import com.velvatra.mobile.vo.Credential;

import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Library shared properties. Holds and handles internal properties.
 * <p/>
 * To initialize:
 * <p/>
 * {@link #getInstance()}
 * <p/>
 * {@link #initialize(Properties)} with properties set - ({@link MobileLibrary} SETTING_* fields);
 * 
 */
public class LibrarySettings {

	private static final String TAG = LibrarySettings.class.getSimpleName();

	/**
	 * -1 marks no preferred store. initialize falls back to it whenever the setting is absent.
	 */
	private static final String DEFAULT_PREFERRED_STORE = "-1";
	/**
	 * Not exposed in MobileLibrary. The value must be a LogLevel constant name, otherwise the
	 * level stays unchanged.
	 */
	private static final String SETTING_LOG_LEVEL = "settingLogLevel"; // This is an internally used setting
	private static final String EMULATOR_BUILD = "sdk";
	private static final String GOOGLE_EMULATOR_BUILD = "google_sdk";
	public static final String LIBRARY_VERSION = "2.00.00";

	/**
	 * shutdown() nulls this, and getInstance() then recreates it with default field values.
	 */
	private static LibrarySettings instance = new LibrarySettings();

	// App context used for the wifi lookups (device id and IP address)
	private Context appContext;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_PREFERRED_STORE
	private String preferredStore = DEFAULT_PREFERRED_STORE;
	// Lazily derived from the wifi MAC address
	private String deviceId;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_CLIENT_APP_VERSION
	private String clientAppVersion;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_OPCO
	private String retailerOpco;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS
	private String primaryShopperServer;
	// Used for failover - available in programmatically access MobileLibrary.SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS
	private String secondaryShopperServer;
	private String mediaServer;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_INSTORE_SSID
	private String ssidName;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_CHECKOUT_COMPLETE_CODE
	private int checkoutCompleteCode = -1;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_CREDENTIAL
	private Credential credential;
	// Available in Settings -> programmatically access MobileLibrary.SETTING_PIN
	private String pin;
	// Lazily created HTTP context holding a cookie store
	private HttpContext appHttpContext;
	private Random random;
	private String wifiIpAddress;
	private TripStatus tripStatus = TripStatus.NONE;
	private OfferStatus offerStatus = OfferStatus.NONE;
	private boolean isHAAvailable;
	/**
	 * Returned by getInstoreServerAddress(). It starts at the primary and flips via
	 * changeFailOverServerAddress().
	 */
	private String currentShopperServer;
	private boolean isFirstMediaCall;

	private LibrarySettings() {
		appContext = null;
		appHttpContext = null;
		preferredStore = DEFAULT_PREFERRED_STORE;
		isFirstMediaCall = true;
	}

	public static LibrarySettings getInstance() {
		if (instance == null) {
			instance = new LibrarySettings();
		}

		return instance;
	}

	/**
	 * Checks if all required properties are set in provided set.
	 * If successful, the values are stored for later use by the library.
	 * 
	 * @param settings
	 *        Settings provided by user
	 * @return {@code true} - if success, {@code false} - if failed (not all required parameters are
	 *         set)
	 */
	public boolean initialize(final Properties settings) {
		String tempSetting;

		// Null settings fail before anything is stored.
		if (settings == null) {
			return false;
		}

		// Applied first so the rest of initialization logs at the requested level. A bad name is
		// logged and ignored, not treated as a failure.
		final String logLevelSetting = settings.getProperty(SETTING_LOG_LEVEL);
		if (logLevelSetting != null) {
			try {
				LibraryLog.setLogLevel(LogLevel.valueOf(logLevelSetting));
				LibraryLog.d(TAG, "Log Level set to: " + LibraryLog.getLogLevel());
			} catch (final Exception e) {
				LibraryLog.e(TAG, "Invalid logEvent level passed to initialize: " + logLevelSetting);
				Logger.logError(TAG, "ERROR : " + e);
			}
		}

		// Settings are checked and stored one by one. A missing required one returns false, but
		// the values stored before it stay overwritten.
		tempSetting = settings.getProperty(MobileLibrary.SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS);
		if (tempSetting != null) {
			primaryShopperServer = tempSetting;
			// Every initialize restarts on the primary server, undoing any earlier failover.
			currentShopperServer = primaryShopperServer;
		} else {
			LibraryLog.e(TAG, "Primary Shopper server address not provided" + logLevelSetting);
			return false;
		}

		// Optional. Only its presence turns isHAAvailable on, and nothing here turns it off again
		// for this instance.
		tempSetting = settings.getProperty(MobileLibrary.SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS);
		if (tempSetting != null) {
			isHAAvailable = true;
			secondaryShopperServer = tempSetting;
		} else {
			LibraryLog.e(TAG, "Secondary Shopper server address not provided" + logLevelSetting);
		}

		tempSetting = settings.getProperty(MobileLibrary.SETTING_MEDIA_SERVER_ADDRESS);
		if (tempSetting != null) {
			mediaServer = tempSetting;
		} else {
			LibraryLog.e(TAG, "Media server address not provided" + logLevelSetting);
			return false;
		}

		// Read with get() rather than getProperty(), because getProperty returns null for
		// non-String values such as the context and the credential.
		Object tempSettingObject = settings.get(MobileLibrary.SETTING_APP_CONTEXT);
		if (tempSettingObject != null && tempSettingObject instanceof Context) {
			appContext = (Context) tempSettingObject;
		} else {
			LibraryLog.e(TAG, "Context setting not provided");
			return false;
		}

		tempSettingObject = settings.get(MobileLibrary.SETTING_CREDENTIAL);
		// Both the primary credential value and its type are required, and the object must be a
		// Credential.
		if (tempSettingObject != null && ((Credential) tempSettingObject).getPrimaryCredential() != null && ((Credential) tempSettingObject).getPrimaryCredentialType() != null) {
			credential = (Credential) tempSettingObject;
		} else {
			LibraryLog.e(TAG, "User credential setting not provided");
			return false;
		}

		tempSetting = settings.getProperty(MobileLibrary.SETTING_OPCO);
		if (tempSetting != null) {
			retailerOpco = tempSetting;
		} else {
			LibraryLog.e(TAG, "Retailer opco not provided");
			return false;
		}

		tempSetting = settings.getProperty(MobileLibrary.SETTING_CHECKOUT_COMPLETE_CODE);
		if (tempSetting != null) {
			try {
				// Must parse as an int. For example, "12" gives 12, while "12a" fails the whole
				// initialization.
				checkoutCompleteCode = Integer.valueOf(tempSetting);
			} catch (NumberFormatException e) {
				LibraryLog.e(TAG, "Checkout complete code should be a number only");
				return false;
			}
		} else {
			LibraryLog.e(TAG, "Checkout complete code not provided");
			return false;
		}

		tempSetting = settings.getProperty(MobileLibrary.SETTING_CLIENT_APP_VERSION);
		if (tempSetting != null) {
			clientAppVersion = tempSetting;
		} else {
			LibraryLog.e(TAG, "Client app version not provided");
			return false;
		}

		// Optional. When absent, any SSID stored earlier or set via setSsidName is kept.
		tempSetting = settings.getProperty(MobileLibrary.SETTING_INSTORE_SSID);
		if (tempSetting != null) {
			ssidName = tempSetting;
		}

		// When absent, the store resets to the -1 default rather than keeping a previous value.
		tempSetting = settings.getProperty(MobileLibrary.SETTING_PREFERRED_STORE);
		if (tempSetting != null) {
			preferredStore = tempSetting;
		} else {
			preferredStore = DEFAULT_PREFERRED_STORE;
		}

		// Optional.
		tempSetting = settings.getProperty(MobileLibrary.SETTING_PIN);
		// An empty PIN counts as absent. A PIN from an earlier initialize is kept when none is
		// given.
		if (tempSetting != null && !"".equals(tempSetting)) {
			pin = tempSetting;
		}

		// Each successful initialize restarts trip tracking at NONE. offerStatus is left as it
		// was.
		this.tripStatus = TripStatus.NONE;
		return true;
	}

	public void setSsidName(final String ssidName) {
		this.ssidName = ssidName;
	}

	/**
	 * Uses the given address as current, primary and secondary shopper server.
	 * 
	 * @param inStoreServerAddress
	 */
	public void setInstoreServerAddress(final String inStoreServerAddress) {
		// All three addresses become the same, so a failover switch stays on this server.
		this.currentShopperServer = inStoreServerAddress;
		this.secondaryShopperServer = inStoreServerAddress;
		this.primaryShopperServer = inStoreServerAddress;
	}

	public void shutdown() {
		appHttpContext = null;
		appContext = null;
		// Only the contexts are cleared here. Dropping the instance means callers that re-fetch
		// getInstance() get defaults for everything else.
		instance = null;
	}

	public void setSecondaryCredential(String secondaryCredential) {
		// Requires a prior successful initialize, because credential is null until then.
		this.credential.setSecondaryCredential(secondaryCredential);
	}

	public void setSecondaryCredentialType(CredentialType credentialType) {
		this.credential.setSecondaryCredentialType(credentialType);
	}

	/**
	 * Returns in-store account identifier.
	 * <br>For example - loyalty card number.
	 * 
	 * @return secondary credential if the primary one is a phone number and a secondary one is set,
	 *         otherwise the primary credential
	 */
	public String getCredential() {
		String result;

		// Only a phone-number primary defers to the secondary credential, and only when a
		// secondary value is set. This must stay in step with getCredentialType().
		if (CredentialType.PHONE_NUMBER == credential.getPrimaryCredentialType()) {
			if (credential.getSecondaryCredential() != null) {
				result = credential.getSecondaryCredential();
			} else {
				result = credential.getPrimaryCredential();
			}
		} else {
			result = credential.getPrimaryCredential();
		}

		return result;
	}

	public CredentialType getCredentialType() {
		CredentialType type;

		// Same branches as getCredential(), so the returned type belongs to the returned value.
		if (CredentialType.PHONE_NUMBER == credential.getPrimaryCredentialType()) {
			if (credential.getSecondaryCredential() != null) {
				type = credential.getSecondaryCredentialType();
			} else {
				type = credential.getPrimaryCredentialType();
			}
		} else {
			type = credential.getPrimaryCredentialType();
		}

		return type;
	}

	public TripStatus getTripStatus() {
		return tripStatus;
	}

	public void setTripStatus(final TripStatus tripStatus) {
		this.tripStatus = tripStatus;
	}

	public void setOfferStatus(final OfferStatus offerStatus) {
		this.offerStatus = offerStatus;
	}

	public void setFirstMediaCall(final boolean toSet) {
		this.isFirstMediaCall = toSet;
	}

	/*
	 * Derived from the wifi MAC address, keeping only lowercase hex characters. Without a MAC
	 * address an "EMULATOR" id with four random digits is used.
	 */
	public String getDeviceId() {
		// Computed once and cached. It stays null while there is no context, wifi manager or
		// connection info, and is retried on the next call.
		if (deviceId == null) {
			if (appContext != null) {
				WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						final String macAddress = wifiInfo.getMacAddress();
						if (macAddress != null) {
							// Lowercased with Locale.ENGLISH, so the result does not depend on the
							// device locale.
							deviceId = macAddress.toLowerCase(Locale.ENGLISH).replaceAll("[^[[abcdef][0-9]]]", "");
						} else if (EMULATOR_BUILD.equals(Build.PRODUCT) || GOOGLE_EMULATOR_BUILD.equals(Build.PRODUCT) || null == macAddress) {
							random = new Random();
							// "EMULATOR" followed by four digits, e.g. EMULATOR1234. It is cached
							// only for this instance, so a new instance gets a new id.
							deviceId = "EMULATOR" + Integer.toString(Math.abs(random.nextInt() * 10000)).substring(0, 4);
						}
					}
				}
			}
		}
		return deviceId;
	}

	/**
	 * Synchronized so that concurrent first callers share one context and one cookie store. The
	 * cookies live until shutdown() drops the context.
	 */
	public synchronized HttpContext getHttpContext() {
		if (appHttpContext == null) {
			appHttpContext = new BasicHttpContext();
			CookieStore cookieStore = new BasicCookieStore();
			appHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
		return appHttpContext;
	}

	public String getInstoreEssid() {
		return ssidName;
	}

	public String getOpco() {
		return retailerOpco;
	}

	public String getInstoreServerAddress() {
		return currentShopperServer;
	}

	public String getClientAppVersion() {
		return clientAppVersion;
	}

	public String getFailOverServerAddress() {
		// Returns whichever server is not current. This is null when the current server is the
		// primary and no secondary was given.
		if (this.currentShopperServer.equals(primaryShopperServer)) {
			return secondaryShopperServer;
		}
		return primaryShopperServer;
	}

	/**
	 * Toggles between primary and secondary. Without a secondary, it stays on the primary.
	 */
	public void changeFailOverServerAddress() {
		if (this.currentShopperServer.equals(primaryShopperServer)) {
			if (secondaryShopperServer != null) {
				this.currentShopperServer = secondaryShopperServer;
			}
		} else {
			this.currentShopperServer = primaryShopperServer;
		}
	}

	public boolean isHAAvailable() {
		return isHAAvailable;
	}

	public int getCustomizationCheckoutCompleteCode() {
		return checkoutCompleteCode;
	}

	/**
	 * Retrieve the wifi address currently in use by this device.
	 * 
	 * @return wifi address in use by this device
	 */
	public String getWifiIpAddr() {

		// An empty string, not null, when there is no context. Null is still returned if wifi info
		// is unavailable.
		if (appContext == null) {
			return "";
		}

		// Cached after the first successful lookup, even if the address changes later.
		if (wifiIpAddress == null) {
			WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					int ip = wifiInfo.getIpAddress();

					// The lowest byte is printed first. For example, 0x0100A8C0 gives 192.168.0.1.
					String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
					if (ip == 0) {
						return ipString;
					}
					wifiIpAddress = ipString;
				}
			}
		}
		return wifiIpAddress;
	}

	/**
	 * Retrieve the Pin that was provided during library initialization.
	 * 
	 * @return Pin value
	 */
	public String getPin() {
		return pin;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

}
