package com.velvatra.mobile;

import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;

import java.util.Properties;

/**
 * Initializes the SDK.
 * <p/>
 * How to initialize:
 * <p/>
 * {@link #getInstance()} to get instance.
 * <p/>
 * {@link #loadLibrary(Properties)} with properties:
 * <p/> {@value #SETTING_APP_CONTEXT} - application or activity context,
 * <p/> {@value #SETTING_CREDENTIAL} - {@link com.velvatra.mobile.vo.Credential} with a primary credential and its type; a secondary credential is used instead only when the primary one is a phone number,
 * <p/> {@value #SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS} - server url where to send requests,
 * <p/> (optional) {@value #SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS} - server url which can be used to switch when primary server will be unreachable,
 * <p/> {@value #SETTING_MEDIA_SERVER_ADDRESS} - placeholder in settings which should be provided,
 * <p/> {@value #SETTING_OPCO} - OPCO, in which the SDK is being used,
 * <p/> (optional) {@value #SETTING_PREFERRED_STORE} - default store,
 * <p/> {@value #SETTING_CHECKOUT_COMPLETE_CODE} - numeric code for checkout completion,
 * <p/> {@value #SETTING_CLIENT_APP_VERSION} - client application version.
 *
 */
public class MobileLibrary {

	private static final String TAG = MobileLibrary.class.getSimpleName();

	public static final String SETTING_APP_CONTEXT = "settingAppContext";
	public static final String SETTING_CREDENTIAL = "settingCredential";
	public static final String SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS = "settingPrimaryShopperServerAddress";
	public static final String SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS = "settingSecondaryShopperServerAddress";
	public static final String SETTING_MEDIA_SERVER_ADDRESS = "settingMediaServerAddress";
	public static final String SETTING_PREFERRED_STORE = "settingPreferredStore";
	public static final String SETTING_INSTORE_SSID = "settingInstoreEssid";
	public static final String SETTING_OPCO = "settingOpco";
	public static final String SETTING_CHECKOUT_COMPLETE_CODE = "settingCheckoutCompleteCode";
	public static final String SETTING_PIN = "settingPin";

	public static final String SETTING_CLIENT_APP_VERSION = "clientAppVersion";

	/**
	 * Created eagerly. shutdown() nulls it, so the next getInstance() builds a fresh instance with
	 * libraryInitilized false.
	 */
	private static MobileLibrary instance = new MobileLibrary();
	private boolean libraryInitilized = false;

	private MobileLibrary() {
		// Make sure only one instance can be created, it's a Singleton
	}

	/**
	 * Retrieve the MobileLibrary settings instance.
	 * @return Library instance
	 */
	public static MobileLibrary getInstance() {
		if (instance == null) {
			instance = new MobileLibrary();
		}

		return instance;
	}

	/**
	 * Used to initialize the mobile library. The library needs to be initialized before it can be used.
	 * @param settings
	 *        Library settings, keyed by the SETTING_* constants of this class.
	 * 
	 * @return True if successful
	 */
	public boolean loadLibrary(final Properties settings) {
		LibraryLog.d(TAG, "Initializing Sampleco Mobile library");
		// Cleared before initializing, so a failed or throwing initialize leaves the library
		// reported as not loaded.
		libraryInitilized = false;

		// The settings themselves are held by the LibrarySettings singleton, not here. False means
		// a required setting was missing or invalid.
		libraryInitilized = LibrarySettings.getInstance().initialize(settings);

		return libraryInitilized;
	}

	/**
	 * Check if the library has been loaded successfully.
	 * @return True if successful
	 */
	public boolean isLibraryLoaded() {
		// Reflects only the last loadLibrary call on this instance. It is false again after
		// shutdown().
		return libraryInitilized;
	}

	/**
	 * Shuts the library down; the next initialization starts from a fresh instance.
	 */
	public void shutdown() {
		// Commerce is shut down first, then settings. LibrarySettings.shutdown() nulls its own
		// instance, so a later loadLibrary works on a new LibrarySettings.
		MobileCommerce.getInstance().shutdown();
		LibrarySettings.getInstance().shutdown();
		libraryInitilized = false;
		// getInstance() now returns a new, unloaded instance. Callers still holding this one see
		// isLibraryLoaded() return false.
		instance = null;
	}
}
