/*
 * Static getters and setters over one private SharedPreferences file holding the SDK's settings:
 * geofencing status and active flag, Opco key, server address, customer credential, store id, SDK
 * mode and file logging. Each call opens the file by name, and each setter saves with commit.
 * Because commit writes synchronously before returning, the calling thread blocks on disk I/O, and
 * the next read from any component in the process sees the value.
 */
package com.dravitro.geosdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GeoPreferences {
	
	/**
	 * Key names are stored strings; renaming one orphans values already saved under the old name.
	 */
	private static String prefsName = "catalinaGeoSharedPrefs";
	private static String catPrefGeoAlreadyActive = "catPrefGeoAlreadyActive";
	private static String catPrefOpcoKey = "catPrefOpcoKey";
	private static String catPrefGeoServerSetting = "catPrefGeoServerSetting";
	private static String catPrefSdkMode = "catPrefSdkMode";
	private static String catPrefMtsServerAddressKey = "catPrefMtsServerAddressKey";
	private static String catPrefCustomerCredential = "catPrefCustomerCredential";
	private static String catPrefStoreId = "catPrefStoreId";
	private static String logToFile = "logToFile";
	private static String geofencingStatus = "geofencingStatus";
	
	/**
	 * Defaults to 1 when never set; GeoTransitionsIntentService writes 1 on
	 * GEOFENCE_NOT_AVAILABLE, which its log labels NEED_FOR_UPDATE.
	 */
	public static int getGeofencingStatus(Context context) {
		// Every accessor uses MODE_PRIVATE, so the file is readable only under this app's user id.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getInt(geofencingStatus, 1);
	}
	
	public static void setGeofencingStatus(Context context, int status) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(geofencingStatus, status);
		editor.commit();
	}
	
	public static boolean isGeoAlreadyActive(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getBoolean(catPrefGeoAlreadyActive, false);
	}
	
	/**
	 * Both branches store the argument's own value; as it is a boxed Boolean, a null argument
	 * throws NullPointerException when the if unboxes it.
	 */
	public static void setGeoAlreadyActive(Context context, Boolean active) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		if (active) {
			editor.putBoolean(catPrefGeoAlreadyActive, true);
		} else {
			editor.putBoolean(catPrefGeoAlreadyActive, false);
		}
		
		editor.commit();
	}
	
	public static void setOpcoKey(Context context, String value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(catPrefOpcoKey, value);
		editor.commit();
	}
	
	/**
	 * Returns null until setOpcoKey has stored a value; the server address, credential and store
	 * id getters behave the same way.
	 */
	public static String getOpcoKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(catPrefOpcoKey, null);
	}
	
	public static void setGeoServerSetting(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(catPrefGeoServerSetting, value);
		editor.commit();
	}
	
	public static boolean getGeoServerSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to true, unlike the other boolean flags here, which default to false.
		return prefs.getBoolean(catPrefGeoServerSetting, true);
	}
	
	public static void setSdkMode(Context context, int mode) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(catPrefSdkMode, mode);
		editor.commit();
	}
	
	public static int getSdkMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to 1, which GeoTransitionsIntentService broadcasts; only mode 2 routes
		// transitions to the offer service.
		return prefs.getInt(catPrefSdkMode, 1);
	}
	
	public static void setMtsServerAddress(Context context, String address) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(catPrefMtsServerAddressKey, address);
		editor.commit();
	}
	
	public static String getMtsServerAddress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(catPrefMtsServerAddressKey, null);
	}
	
	public static void setCustomerCredential(Context context, String credential) {
		// StatusCode's CUSTOMER_CREDENTIAL_NOT_PROVIDED message ties this value to SDK_MODE_OFFER.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(catPrefCustomerCredential, credential);
		editor.commit();
	}
	
	public static String getCustomerCredential(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(catPrefCustomerCredential, null);
	}
	
	public static void setStoreId(Context context, String storeId) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(catPrefStoreId, storeId);
		editor.commit();
	}
	
	public static String getStoreId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(catPrefStoreId, null);
	}
	
	/**
	 * FileLogger reads this only when its single instance is first created.
	 */
	public static boolean isLogToFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getBoolean(logToFile, false);
	}
	
	/**
	 * Takes effect for FileLogger only if called before its instance is first created in the
	 * process.
	 */
	public static void enableLogToFile(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(logToFile, true);
		editor.commit();
	}

}
