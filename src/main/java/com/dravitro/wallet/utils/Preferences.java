/*
 * Keeps wallet settings in two SharedPreferences files: "WALLET_PREF" for survey, login, touch ID,
 * receipt and server values, and "CouponsPref" for coupons login data. It also holds several
 * static flags that live only in memory. Login data is stored as one Gson JSON string, and the
 * customer ID, email and token getters each deserialize it again and walk down to the field they
 * need, returning null or an empty string when a level is missing. Wallet registration and coupons
 * login status are derived from stored data rather than kept as separate flags. Most writes use
 * apply, which persists in the background; the coupons cookie and user ID use commit, which writes
 * synchronously.
 */
package com.dravitro.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.wallet.objects.LREmailInfo;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRProfile;
import com.google.gson.Gson;
import com.telrovan.mcscan.R;

/**
 * This is an class which is used for managing the SharedPreferences. Preferences in include the following items:
 * <ol>
 * <li>wallet is open or not</li>
 * <li>pin is set or not</li>
 * <li>wallet is registered or not</li>
 * <li>Last Survey link start time stamp</li>
 * <li>Pin that is set when the last survey link is generated</li>
 * <li>Coupons associated Preferences which include User ID, Coupons cookie and the loyalty credential associated with the Coupons login</li>
 * </ol>
 *
 */
public class Preferences {

	/**
	 * These flags are plain static fields, not persisted, so they start as false each time the
	 * process starts.
	 */
	private static boolean isWalletOpen;
    private static boolean isMigrated;
    private static boolean isWalletOpenForCheckout;
    private static boolean pinAvailable;
    private static boolean isResumeTripOpen;
    private static boolean surveyAvailable;

    public static boolean isIsResumeTripOpen() {
        return isResumeTripOpen;
    }

    public static void setIsResumeTripOpen(boolean isResumeTripOpen) {
        Preferences.isResumeTripOpen = isResumeTripOpen;
    }

    public static boolean isIsWalletOpenForCheckout() {
        return isWalletOpenForCheckout;
    }

    public static void setIsWalletOpenForCheckout(boolean isWalletOpenForCheckout) {
        Preferences.isWalletOpenForCheckout = isWalletOpenForCheckout;
    }

    public static boolean isPinAvailable() {
        return pinAvailable;
    }

    public static void setPinAvailable(boolean pinAvailable) {
        Preferences.pinAvailable = pinAvailable;
    }

    /**
     * Counts as registered whenever login JSON is stored, whatever that data contains.
     */
    public static boolean isWalletRegistered(Context context){
		 return (getLRLoginData(context) != null);
	 }

    //Sets and returns the Last timestamp when Survey Link was generated
    public static void setLastSurveyStartTimeStamp(Context context, long timeStamp){
        // Mode 0 is Context.MODE_PRIVATE, and every accessor on "WALLET_PREF" opens the same file
        // by name.
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("survey_link_start_time_stamp", timeStamp);
        editor.apply();
    }

    public static long getLastSurveyStartTimeStamp(Context context){
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        // Returns 0 when no survey link start has been recorded.
        return pref.getLong("survey_link_start_time_stamp", 0L);
    }

    //Sets and returns the PIN that was set when Survey Link was generated
    public static void setSurveyLinkPin(Context context, String pin){
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("survey_link_pin", pin);
        editor.apply();
    }

    public static String getSurveyLinkPin(Context context){
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        // Returns an empty string, not null, when no PIN has been stored.
        return pref.getString("survey_link_pin", "");
    }

    //Sets and returns the last LR SOTT token
    public static void setLRSOTT(Context context, String SOTT){
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LRSDK_SOTT", SOTT);
        editor.apply();
    }

    public static String getLRSOTT(Context context){
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        // Returns null when no token has been saved.
        return pref.getString("LRSDK_SOTT", null);
    }

    public static void setTouchIDEnabled(Context context, boolean isEnabled){
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("WALLET_TOUCH_ID_ENABLED", isEnabled);
        editor.apply();
    }

	public static boolean getTouchIDEnabled(Context context){
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		return pref.getBoolean("WALLET_TOUCH_ID_ENABLED", false);
	}

	/**
	 * Serializes the whole login object into a single key, replacing any earlier login data in
	 * full.
	 */
	public static void setLRLoginData(Context context, LRLoginVO lrLoginVO){
		Gson gson = new Gson();
		String json = gson.toJson(lrLoginVO);
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LR_LOGIN_DATA_KEY", json);
		editor.apply();
	}

	public static LRLoginVO getLRLoginData(Context context){
		LRLoginVO lrLoginVO;
		Gson gson = new Gson();
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		String json = pref.getString("LR_LOGIN_DATA_KEY", null);
		// A new object is built from the JSON on every call, so changes a caller makes to it are
		// only kept if they are passed back to setLRLoginData.
		if (json != null)
			lrLoginVO = gson.fromJson(json, LRLoginVO.class);
		else return null;
		return lrLoginVO;
	}

	/**
	 * Returns null when there is no login data or no profile, without logging.
	 */
	public static String getCustomerID(Context context){
		LRLoginVO lrLoginVO = getLRLoginData(context);
		if (lrLoginVO == null) return null;
		LRProfile profile = lrLoginVO.getLrProfile();
		if (profile == null) return null;
		return profile.getuID();
	}

	/**
	 * Unlike getCustomerID, this logs which level of the login data was missing before it returns
	 * null.
	 */
	public static String getEmaiID(Context context){
		LRLoginVO lrLoginVO = getLRLoginData(context);

		if(lrLoginVO == null)
		{
			Logger.logError("LR", "Login Data is Empty!!!");
			return null;
		}

		LRProfile profile = lrLoginVO.getLrProfile();

		if (profile == null)
		{
			Logger.logError("LR", "Login Data Profile is Empty!!!");
			return null;
		}

		LREmailInfo emailInfo = profile.getEmailInfo();

		if(emailInfo == null)
		{
			Logger.logError("LR", "Login Data Profile Email Info is Empty!!!");
			return null;
		}

		return emailInfo.getEmailAddress();
	}

	public static String getAccessToken(Context context){
        LRLoginVO lrLoginVO = getLRLoginData(context);
        // Gives an empty string rather than null when there is no login data or no access token,
        // whereas getSessionToken returns null in the same case.
        if (lrLoginVO == null) return "";
        if(lrLoginVO.getAccessToken() == null) return "";
            return lrLoginVO.getAccessToken();
    }

	public static String getSessionToken(Context context){
        LRLoginVO lrLoginVO = getLRLoginData(context);
		if (lrLoginVO == null) return null;
        return lrLoginVO.getSessionToken();
	}

	public static void setCustomerExists(Context context, boolean isCustomerExists){
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("WALLET_CUSTOMER_EXISTS", isCustomerExists);
		editor.apply();
	}

	public static boolean isCustomerExists(Context context){
		SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
		return pref.getBoolean("WALLET_CUSTOMER_EXISTS", false);
	}

	public static boolean isWalletOpen() {
		return isWalletOpen;
	}

	public static void setIsWalletOpen(boolean isWalletOpen) {
		Preferences.isWalletOpen = isWalletOpen;
	}

    public static void setIsMigrated(boolean isMigrated)
    {
        Preferences.isMigrated = isMigrated;
    }

    public static boolean isMigrated()
    {
        return isMigrated;
    }

    public static void setPrintReceiptAvailable(Context context, boolean isAvailable)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IS_PRINT_RECEIPT_AVAILABLE", isAvailable);
        editor.apply();
    }

    public static boolean isPrintReceiptAvailable(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        return pref.getBoolean("IS_PRINT_RECEIPT_AVAILABLE", false);
    }

    public static void setEmailReceiptAvailable(Context context, boolean isAvailable)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IS_EMAIL_RECEIPT_AVAILABLE", isAvailable);
        editor.apply();
    }

    public static boolean isEmailReceiptAvailable(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        return pref.getBoolean("IS_EMAIL_RECEIPT_AVAILABLE", false);
    }

    public static void setWalletServerAddress(Context context, String address)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WALLET_SERVER_ADDRESS", address);
        editor.apply();
    }

    /**
     * Falls back to the address in the string resources when none has been saved; a saved address
     * takes its place.
     */
    public static String getWalletServerAddress(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("WALLET_PREF", 0);
        String serverEnvironment = context.getString(R.string.wallet_environment);
        return pref.getString("WALLET_SERVER_ADDRESS", context.getString(R.string.wallet_server_address));
    }

    public static String getScanItCredentials(Context context)
    {
        // A null context gives an empty string before AppSettings is consulted.
        if(context == null) return "";

        // Picks the customer credential unless it is null or blank, and otherwise the secondary
        // credential. For example, a customer credential of "  " trims to empty, so the secondary
        // one is returned.
        return AppSettings.getInstance().getCustomerCredential(context) == null || AppSettings.getInstance()
                .getCustomerCredential(context).trim().isEmpty() ? AppSettings.getInstance().getSecondaryCredential
                (context) : AppSettings.getInstance().getCustomerCredential(context);
    }

    public static String getCouponHeaderCookie(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        // The coupons settings live in their own "CouponsPref" file, separate from "WALLET_PREF".
        return pref.getString("cookie_key", "");
    }

    public static void setCouponHeaderCookie(Context context, String couponHeaderCookie){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cookie_key", couponHeaderCookie);
        // commit writes synchronously, so the cookie is on disk when this method returns.
        editor.commit();
    }

    public static void setUserIDForCoupons(Context context, long userId){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("coupons_user_logged_in", userId);
        editor.commit();
    }

    public static long getUserIDForCoupons(Context context){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        // A result of 0 means no coupons user is logged in, and isUserLoggedInForCoupons relies on
        // that.
        return pref.getLong("coupons_user_logged_in", 0);
    }

    public static void saveCardNumberOrPhoneNumberFromCouponsLogin(Context context, String credential){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("coupons_user_credentials", credential);
        editor.apply();
    }

    public static String getCardNumberOrPhoneNumberFromCouponsLogin(Context context){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        // Returns null when no coupons credential is stored, which the matching check below treats
        // as no match.
        return pref.getString("coupons_user_credentials", null);
    }

    public static void saveServiceLocationIDFromCouponsLogin(Context context, long serviceLocationID){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("coupons_service_loc_id", serviceLocationID);
        editor.apply();
    }

    public static long getServiceLocationIDFromCouponsLogin(Context context){
        SharedPreferences pref = context.getSharedPreferences("CouponsPref", 0);
        // Defaults to 1, not 0, when no location has been saved.
        return pref.getLong("coupons_service_loc_id", 1);
    }

    public static boolean isUserLoggedInForCoupons(Context context){
        return (0 != getUserIDForCoupons(context));
    }

    public static void clearCouponsData(Context context){
        // Putting null through a SharedPreferences editor removes the key, so afterwards the
        // credential reads as null and the cookie as an empty string.
        saveCardNumberOrPhoneNumberFromCouponsLogin(context, null);
        setCouponHeaderCookie(context, null);
        // Resetting the user ID to 0 is what makes isUserLoggedInForCoupons return false.
        setUserIDForCoupons(context, 0L);
        Logger.logInfo("LR", "Coupons Cleared");
    }

    public static boolean isCredentialFromCouponsMatchingWithScanIt(Context context, String loyaltyCardNumber){
        boolean result = false;
        if (loyaltyCardNumber == null) return false;
        String savedCredentialsFromCoupons = Preferences.getCardNumberOrPhoneNumberFromCouponsLogin(context);
        // Logs only whether each value is present, not the values.
        Logger.logInfo("LR", "savedCredentialsFromCoupons present: " + (savedCredentialsFromCoupons != null) + ", loyaltyCardNumber present: true");
        if (savedCredentialsFromCoupons == null) return false;
        // Matches when the saved coupons credential appears anywhere inside the loyalty card
        // number. For example, a saved "1234" matches the card "99912345". A null on either side
        // gives false.
        if (loyaltyCardNumber.contains(savedCredentialsFromCoupons)) result = true;
        return result;
    }
}
