/*
 * Keeps the shopper app's settings in one lazily created singleton, split between persisted and
 * in-memory state. Most values are persisted in a private SharedPreferences file and reached
 * through Context-taking getters and setters. Each of these fetches the file again, reads or
 * writes a single key, and, for writes, drops its handles afterwards; the wallet default is read
 * from a separate wallet file. Session state such as trip status, wallet checkout values,
 * payment-option flags and the last scanned code lives only in instance fields and is lost when
 * shutDown discards the instance. Survey and backend-version helpers combine stored values, the
 * clock and Utility checks into yes/no answers.
 */
package com.dravitro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mobile.util.LibrarySettings;

import java.util.concurrent.TimeUnit;

/**
 * Callers reach it through getInstance, since there is no public constructor. Persisted getters
 * return fixed defaults when a key was never written: null for most strings and false for most
 * booleans, with the exceptions noted at their methods.
 */
public class AppSettings
{
    public static final Boolean APP_IS_IN_BG = true;
    private static final String TAG = "AppSettings";
    /**
     * Key under which setCustomerCredential stores its value; getCustomerCredentialType parses
     * this same stored text as an enum constant name.
     */
    private static final String USER_ID = "USER_ID";
    private static final String USER_CARD_NUMBER = "USER_CARD_NUMBER";
    private static final String ESSID_OVERRIDE ="ESSID_OVERRIDE";
    private static final String TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS";
    private static final String SHOPPER_SERVER_OVERRIDE = "SHOPPER_SERVER_OVERRIDE";
    private static final String SHOPPER_INSTORE_SERVER_ADDRESS = "SHOPPER_INSTORE_SERVER_ADDRESS";
    private static final String PREFERRED_STORE_ID = "PREFERRED_STORE_ID";
    private static final String PREFERRED_STORE_ADDRESS = "PREFERRED_STORE_ADDRESS";
    private static final String PREFERRED_STORE_CITY = "PREFERRED_STORE_CITY";
    private static final String PREFERRED_STORE_STATE = "PREFERRED_STORE_STATE";
    private static final String PREFERRED_STORE_ZIP = "PREFERRED_STORE_ZIP";
    /**
     * Name of the private preferences file that holds every persisted key in this class except the
     * wallet payment default, which is read from WALLET_PREF.
     */
    private static final String SHARED_PREFERENCES_FILENAME = "ModivShopperPreferences";
    private static final String APPLICATION_VERSION = "APPLICATION_VERSION";
    private static final String MEDIA_SERVER_OVERRIDE = "MEDIA_SERVER_OVERRIDE";
    private static final String APP_IN_BG_KEY = "APP_IN_BG";
    private static final String PRINT_RECEIPT_AVAILABILITY = "PRINT_RECEIPT_AVAILABILITY";
    private static final String SERVER_ADDRESS_OVERRIDE_ENABLED = "SERVER_ADDRESS_OVERRIDE_ENABLED";
    private static final String SECONDARY_CREDENTIAL = "SECONDARY_CREDENTIAL";
    private static final String PBE_REQUIRED = "PBE_REQUIRED";
    private static final String WIFI_MAC_ADDRESS = "WIFI_MAC_ADDRESS";
    private static final String COUPON_MODE = "COUPON_MODE";
    private static final String DELIVISION_SETTING = "DELIVISION_SETTING";
    private static final String KEY_AUTH_TOKEN_EXIST = "AUTH_TOKEN_EXIST";
    private static final String KEY_WALLET_EMAIL = "WALLET_EMAIL_ID";
    private static final String KEY_AND_9_BIO_AUTH_CANCELLED = "AND_9_BIO_AUTH_CANCELLED";
    private static final String SURVEY_OPTION = "SURVEY_OPTION";
    private static final String KEY_SET_UP_TOUCH_ID = "SET_UP_TOUCH_ID";
    private static final String KEY_PAYMENT_SUCCESSFUL = "PAYMENT_SUCCESSFUL";
    private static final String SETUP_WALLET_ALERT_SHOWN = "SETUP_WALLET_ALERT_SHOWN";
    private static final String SHORTCUT_ALERT_SHOWN = "SHORTCUT_ALERT_SHOWN";
    /**
     * Wallet checkout values held only in memory; setWalletCheckoutValues writes both together,
     * and they stay null until then.
     */
    private String walletPaymentUri;
    private String walletNetworkType;

    /**
     * Created on the first getInstance call and cleared by shutDown, after which the next
     * getInstance builds a fresh instance with every in-memory field back at its declared default.
     */
    private static AppSettings instance = null;

    private String lastScannedUPC = null;

    // Flag checks user inactivity
    private boolean isUserInactive = false;
    /**
     * Of the in-memory boolean flags in this class, only isCashierAssistScreenOn starts true; the
     * rest start false on each new instance.
     */
    private boolean isAppInForeground = false;
    private boolean isWalletCheck = false;
    private boolean walletDefaultAvailable = false;
    private int walletSetupType = 0;
    private boolean payPalConfig = false ;
    private boolean venmoConfig = false ;
    private boolean androidPayConfig = false ;
    private boolean isCashierAssistScreenOn = true;

    /**
     * Scratch handles reassigned by nearly every persisted getter and setter. Each method fetches
     * the file again before use, so no method relies on what an earlier call left here. Setters
     * null both out after writing, while getters leave preferences pointing at the file they read.
     */
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    private TripStatus tripStatus;
    private boolean isCartItemsNull;
    private boolean isFirstTimeCustomer;
    /**
     * Static rather than per-instance, so it survives shutDown. It starts empty, and
     * isRequiredBackendVersion returns false while it is empty.
     */
    private static String backendReleaseVersion = "";
    /**
     * Dotted version in the digits-and-dots form that isRequiredBackendVersion compares segment by
     * segment.
     */
    public static final String NEWTC_BACKEND_VERSION_CHECK_VALUE = "21.4.0";

    /**
     * In-memory store id, separate from the persisted preferred store id; it starts as an empty
     * string rather than null.
     */
    private String storeId = "";

    /**
     * Private so that instances come only from getInstance.
     */
    private AppSettings()
    {
    }

    /**
     * Get singleton instance
     */
    public static AppSettings getInstance()
    {
        // The first call builds the instance, and later calls return that same object until
        // shutDown clears the reference.
        if (instance == null)
        {
            instance = new AppSettings();
        }

        return instance;
    }

    /**
     * Drops only the singleton reference. Persisted preferences and the static backend release
     * version are left unchanged.
     */
    public void shutDown()
    {
        instance = null;
    }

    /**
     * In-memory only and null until setTripStatus is called.
     */
    public TripStatus getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
    }

    public boolean isCartItemsNull() {
        return isCartItemsNull;
    }

    public void setCartItemsNull(boolean cartItemsNull) {
        isCartItemsNull = cartItemsNull;
    }

    /**
     * Null until the first setLastScannedUPC call; it is not persisted, so a new instance after
     * shutDown starts with null again.
     */
    public String getLastScannedUPC()
    {
        return lastScannedUPC;
    }

    public void setLastScannedUPC(String lastScannedUPC)
    {
        this.lastScannedUPC = lastScannedUPC;
    }

    /**
     * Defaults to false when setServerOverrideEnabled has never stored a value.
     */
    public boolean isServerOverrideEnabled(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getBoolean(SERVER_ADDRESS_OVERRIDE_ENABLED, false);
    }

    public void setServerOverrideEnabled(Context c, boolean isServerOverrideEnabled)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(SERVER_ADDRESS_OVERRIDE_ENABLED, isServerOverrideEnabled);


        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is ignored here, as in the other commit-based setters.
        editor.commit();

        // Clears the shared handles after the write; the next persisted method obtains them again
        // from the Context.
        preferences = null;
        editor = null;
    }

    public void setCustomerCredential(Context c,  String customerCredential)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        Logger.logInfo("TAG", "saving the card number");
        editor.putString(USER_ID,  customerCredential);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public void setLoyaltyCardNumber(Context c,  String loyaltyCardNumber)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        Logger.logInfo("TAG", "saving the card number");
        // SharedPreferences treats putString with a null value as removing the key, so
        // getLoyaltyCardNumber then returns its null default.
        editor.putString(USER_CARD_NUMBER,  loyaltyCardNumber);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getLoyaltyCardNumber(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns null when no card number was stored.
        return preferences.getString(USER_CARD_NUMBER, null);
    }

    public String getCustomerCredential(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(USER_ID, null);
    }

    public void setSecondaryCredential(Context c, String secondaryCredential)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(SECONDARY_CREDENTIAL,  secondaryCredential);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public boolean isPbeRequired(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Defaults to false until setPbeRequired stores true.
        return preferences.getBoolean(PBE_REQUIRED, false);
    }

    public void setPbeRequired(Context c, boolean isPbeRequired)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(PBE_REQUIRED,  isPbeRequired);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getSecondaryCredential(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(SECONDARY_CREDENTIAL, null);
    }

    public void setShopperInStoreServerAddress(Context c, String shopperInStoreAddress)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(SHOPPER_INSTORE_SERVER_ADDRESS,  shopperInStoreAddress);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getShopperInStoreServerAddress(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns null until setShopperInStoreServerAddress has stored a value.
        return preferences.getString(SHOPPER_INSTORE_SERVER_ADDRESS, null);
    }

    public String getPreferredStoreId(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns -1 when no preferred store has been set.
        return preferences.getString(PREFERRED_STORE_ID, "-1");
    }

    /**
     * The value is stored as given. Passing null removes the key, so getPreferredStoreId falls
     * back to its -1 default.
     */
    public void setPreferredStoreId(Context c, String preferredStoreId)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(PREFERRED_STORE_ID,  preferredStoreId);

        editor.commit();

        preferences = null;
        editor = null;
    }

    /**
     * The address, city, state and zip of the preferred store are separate keys written one at a
     * time, so any of them can be present without the others.
     */
    public String getPreferredStoreCity(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(PREFERRED_STORE_CITY, null);
    }

    public void setPreferredStoreCity(Context c, String preferredStoreCity)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(PREFERRED_STORE_CITY,  preferredStoreCity);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getPreferredStoreState(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(PREFERRED_STORE_STATE, null);
    }

    public void setPreferredStoreState(Context c, String preferredStoreState)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(PREFERRED_STORE_STATE,  preferredStoreState);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getPreferredStoreAddress(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(PREFERRED_STORE_ADDRESS, null);
    }

    public void setPreferredStoreAddress(Context c, String preferredStoreAddress)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(PREFERRED_STORE_ADDRESS,  preferredStoreAddress);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getPreferredStoreZip(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(PREFERRED_STORE_ZIP, null);
    }

    public void setPreferredStoreZip(Context c, String preferredStoreZip)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(PREFERRED_STORE_ZIP,  preferredStoreZip);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public void setOverridedESSID(Context c, String ESSID)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(ESSID_OVERRIDE,  ESSID);

        editor.commit();

        preferences = null;
        editor = null;
    }

    public String getOverridedESSID(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns null until setOverridedESSID has stored a value.
        return preferences.getString(ESSID_OVERRIDE, null);
    }

    public boolean getTermAndConditions(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns false until setTermsAndConditions stores true.
        return preferences.getBoolean(TERMS_AND_CONDITIONS, false);
    }

    public void setTermsAndConditions(Context c, boolean isTermsAndConditionsAccepted)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(TERMS_AND_CONDITIONS,  isTermsAndConditionsAccepted);

        editor.commit();

        preferences = null;
        editor = null;

    }

    /**
     * Reads the string stored under USER_ID and converts it with Enum.valueOf, so the stored text
     * must exactly match a constant name of CustomerCredentialType. valueOf throws
     * NullPointerException when nothing is stored and IllegalArgumentException for any other text.
     */
    public CredentialValidationResult.CustomerCredentialType getCustomerCredentialType(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return CredentialValidationResult.CustomerCredentialType.valueOf(preferences.getString(USER_ID, null));
    }


    public String getApplicationVersion(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Returns the text unknown when no version was stored.
        return preferences.getString(APPLICATION_VERSION, "unknown");
    }


    /**
     * Set application Version
     */
    public void setApplicationVersion(Context c, String appVersion)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(APPLICATION_VERSION,  appVersion);

        editor.commit();

        preferences = null;
        editor = null;
    }

    /**
     * Shopper Server override setter
     */
    public void setShopperServerOverride(Context c, String shopperServerOverrideAddress)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        // setServerIPfromWifiIP also writes this key, and whichever setter runs last decides the
        // stored address.
        editor.putString(SHOPPER_SERVER_OVERRIDE,  shopperServerOverrideAddress);

        editor.commit();

        preferences = null;
        editor = null;
    }


    /**
     * Shopper Server override getter
     */
    public String getShopperServerOverride(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(SHOPPER_SERVER_OVERRIDE, null);
    }


    /**
     * Media Server override setter
     */
    public void setMediaServerOverride(Context c, String mediaServerOverrideAddress)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString(MEDIA_SERVER_OVERRIDE,  mediaServerOverrideAddress);

        editor.commit();

        preferences = null;
        editor = null;
    }


    /**
     * Media Server override getter
     */
    public String getMediaServerOverride(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        return preferences.getString(MEDIA_SERVER_OVERRIDE, null);
    }



    /**
     * APP is in Background setter
     */
    public void setAppInBg(Context c, Boolean isAppInBackground)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The parameter is a Boolean object, so passing null fails with NullPointerException when
        // it is unboxed for putBoolean.
        editor.putBoolean(APP_IN_BG_KEY, isAppInBackground);

        editor.commit();

        preferences = null;
        editor = null;
    }

    /**
     * APP is in Background getter
     */
    public Boolean isAppInBG(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // getBoolean yields a primitive, so the boxed result is never null and defaults to false.
        return preferences.getBoolean(APP_IN_BG_KEY, false);
    }


    /**
     * PrintReceipt Availablity Setter
     */
    public void setPrintReceiptAvailable(Context c, boolean receiptAvailability)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(PRINT_RECEIPT_AVAILABILITY, receiptAvailability);

        editor.commit();

        preferences = null;
        editor = null;
    }


    /**
     * PrintReceipt Availablity getter
     */
    public boolean isPrintReceiptAvailable(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Defaults to false until setPrintReceiptAvailable stores true.
        return preferences.getBoolean(PRINT_RECEIPT_AVAILABILITY, false);
    }

    public boolean isUserInactive() {
        return isUserInactive;
    }

    public void setUserInactive(boolean userInactive) {
        this.isUserInactive = userInactive;
    }

    /**
     * Returns an empty string, not null, before setStoreId is called.
     */
    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    public void setAppInForeground(boolean appInForeground) {
        isAppInForeground = appInForeground;
    }

    public boolean isWalletCheck() {
        return isWalletCheck;
    }

    public void setWalletCheck(boolean walletCheck) {
        isWalletCheck = walletCheck;
    }

    /**
     * Reads the separate WALLET_PREF file and returns true both when WALLET_PAYMENT_DEFAULT is
     * missing and when it holds an empty string, since both read as empty here.
     */
    public boolean isWalletEmpty(Context mContext){
        preferences = mContext.getSharedPreferences("WALLET_PREF",
                Context.MODE_PRIVATE);
        String walletDefaultValue = preferences.getString("WALLET_PAYMENT_DEFAULT", "");
        return TextUtils.isEmpty(walletDefaultValue);
    }

    /**
     * Uses the same file and key as isWalletEmpty and returns an empty string rather than null
     * when no default is stored.
     */
    public String getPaymentDefaultValue(Context context){
        preferences = context.getSharedPreferences("WALLET_PREF",
                Context.MODE_PRIVATE);
        return preferences.getString("WALLET_PAYMENT_DEFAULT", "");
    }

    /**
     * In-memory flag, independent of the WALLET_PREF value that isWalletEmpty reads.
     */
    public void setWalletDefaultAvailable(boolean walletDefaultAvailable) {
        this.walletDefaultAvailable = walletDefaultAvailable;
    }

    public boolean getWalletDefaultAvailable(){
        return walletDefaultAvailable;
    }

    public void setWalletCheckoutValues(String walletPaymentUri, String walletNetworkType) {
        this.walletPaymentUri = walletPaymentUri;
        this.walletNetworkType = walletNetworkType;
    }

    /**
     * Always returns false; it reads no state.
     */
    public boolean isWalletFromHome(){
        return false;
    }

    public String getWalletPaymentUri(){
        return walletPaymentUri;
    }

    public String getWalletNetworkType(){
        return walletNetworkType;
    }

    /**
     * The three payment-option flags are held in memory only and read false on a new instance
     * until set.
     */
    public boolean getPayPalConfig() {
        return payPalConfig;
    }

    public void setPayPalConfig(boolean payPalConfig) {
        this.payPalConfig = payPalConfig;
    }

    public boolean getVenmoConfig() {
        return venmoConfig;
    }

    public void setVenmoConfig(boolean venmoConfig) {
        this.venmoConfig = venmoConfig;
    }

    public boolean getAndroidPayConfig() {
        return androidPayConfig;
    }

    public void setAndroidPayConfig(boolean androidPayConfig) {
        this.androidPayConfig = androidPayConfig;
    }

    /**
     * Starts at 0 on each new instance. The setter stores any int unchanged, and nothing here
     * checks its range.
     */
    public int getWalletSetupType() {
        return walletSetupType;
    }

    public void setWalletSetupType(int walletSetupType) {
        this.walletSetupType = walletSetupType;
    }

    public void setServerIPfromWifiIP(Context context)
    {
        if(context != null) {
            String newIP = null;
            int indexOfRoot;
            String address = LibrarySettings.getInstance().getWifiIpAddr();
            Logger.logInfo(TAG," IP = "+LibrarySettings.getInstance().getWifiIpAddr());
            if(address != null) {
                // lastIndexOf finds the final separator, so only the last segment is replaced
                // however many segments precede it.
                indexOfRoot = address.lastIndexOf(".");
                if (-1 != indexOfRoot) {
                    // Replace the last octet of the Wi-Fi address with 10
                    newIP = address.substring(0, indexOfRoot + 1);
                    newIP = newIP + "10";
                    Logger.logInfo(TAG, " New IP : " + newIP);
                    // Writes through setShopperServerOverride, so the result is persisted and
                    // overwrites any override set manually.
                    AppSettings.getInstance().setShopperServerOverride(context,"https://"+newIP);
                }
            }
        }
    }


    /**
     * defines if store supports coupon
     */
    public boolean isCouponModeAvailable(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Defaults to false until setCouponModeAvailable stores true.
        return preferences.getBoolean(COUPON_MODE, false);
    }

    /**
     * Application setting for turning on/off coupon mode
     */
    public void setCouponModeAvailable(Context c, boolean availability)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(COUPON_MODE, availability);

        editor.commit();

        preferences = null;
        editor = null;
    }


    /**
     * Defines if store is supports Delivision
     */
    public boolean isDelivisionAvailable(Context c)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);

        // Defaults to false until setDelivisionAvailable stores true.
        return preferences.getBoolean(DELIVISION_SETTING, false);
    }

    /**
     * Application setting for turning on/off Delivision
     */
    public void setDelivisionAvailable(Context c, boolean isDelivisionAvailable)
    {
        preferences = c.getSharedPreferences(
                SHARED_PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(DELIVISION_SETTING, isDelivisionAvailable);

        editor.commit();

        preferences = null;
        editor = null;

    }

    public boolean getIsAuthTokenExist(Context c) {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Defaults to false until setIsAuthTokenExist stores true.
        return preferences.getBoolean(KEY_AUTH_TOKEN_EXIST,false);
    }

    public void setIsAuthTokenExist(Context c, boolean isAuthTokenExist) {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putBoolean(KEY_AUTH_TOKEN_EXIST, isAuthTokenExist);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getIsAuthTokenExist already sees the new value.
        editor.apply();

        preferences = null;
        editor = null;}

    /**
     * Writes on a new background thread and returns immediately. A getWalletEmail made right after
     * may still return the previous value, or null, until that thread has committed.
     */
    public void saveWalletEmail(final Context context, final String email){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString(KEY_WALLET_EMAIL, email);

                editor.commit();

                // These assignments affect only the thread's local variables, not the shared
                // preferences and editor fields.
                preferences = null;
                editor = null;
            }
        }).start();

    }

    public boolean getAndroid9BioAuthCancelled(Context c) {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Defaults to false until saveAndroid9BioAuthCancelled has stored true.
        return preferences.getBoolean(KEY_AND_9_BIO_AUTH_CANCELLED,false);
    }

    /**
     * Uses the same pattern as saveWalletEmail: the commit runs on a separate thread, so
     * getAndroid9BioAuthCancelled may briefly return the old value.
     */
    public void saveAndroid9BioAuthCancelled(final Context context, final boolean auth9Cancelled){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putBoolean(KEY_AND_9_BIO_AUTH_CANCELLED, auth9Cancelled);

                editor.commit();

                preferences = null;
                editor = null;
            }
        }).start();
    }

    public String getWalletEmail(Context context){
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Returns null when saveWalletEmail has not yet committed a value.
        return preferences.getString(KEY_WALLET_EMAIL,null);
    }

    public String getDeviceId(){
        // Always returns the constant string 1; no device data is read.
        return "1";
    }

    public boolean isSurveyAvailable(Context context){
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Unlike the other persisted boolean settings here, this one defaults to true when it was
        // never set.
        return preferences.getBoolean(SURVEY_OPTION,true);
    }

    public void setSurveyAvailable(Context context, boolean isSurveyAvailable){
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(SURVEY_OPTION, isSurveyAvailable);
        editor.apply();
        preferences = null;
        editor = null;
    }

    /**
     * Counts whole days since the survey start time from Preferences. toDays truncates the
     * millisecond difference, so 5 days 23 hours counts as 5 and passes, while 6 full days fails
     * against the limit of 5. A start time later than now gives a negative day count, which also
     * passes.
     */
    public boolean isSurveyDayWithinLimit(Context context) {
        boolean isSurveyDayWithinLimit = false;
        final int DEFAULT_SURVEY_DAY_LIMIT = 5;
        long currentTimeStamp = System.currentTimeMillis();
        long surveyStartTimeStamp = Preferences.getLastSurveyStartTimeStamp(context);
        long differenceTimeStamp = currentTimeStamp - surveyStartTimeStamp;
        long timeStampDifferenceDays = TimeUnit.MILLISECONDS.toDays(
                (differenceTimeStamp));
        Logger.logDebug(TAG, "Time difference in days = " + timeStampDifferenceDays);
        if (timeStampDifferenceDays <= DEFAULT_SURVEY_DAY_LIMIT) {
            isSurveyDayWithinLimit = true;
        }
        return isSurveyDayWithinLimit;
    }

    public boolean isMenuSurveyShowable(Context context) {
        boolean isSurveyShowable;
        // The first pair of Utility checks shows the survey outright, the second pair defers to
        // isSurveyPinValid, and anything else hides it. The pairs are tested in that order, so if
        // both matched, the first pair would decide.
        if(Utility.isGC() || Utility.isMR()){
            isSurveyShowable = true;
        } else if (Utility.isSS() || Utility.isGL()){
            isSurveyShowable = isSurveyPinValid(context);
        }else {
            isSurveyShowable = false;
        }
        return isSurveyShowable;
    }

    public boolean isSurveyPinValid(Context context) {
        String surveyLinkPin = Preferences.getSurveyLinkPin(context);
        boolean isSurveyPinValid = false;
        // All three conditions must hold: a non-empty pin, a start time within
        // isSurveyDayWithinLimit, and a length of exactly 20 as measured by
        // Utility.getStringLength. The emptiness test runs first, so the other two are skipped for
        // an empty or null pin.
        if (!TextUtils.isEmpty(surveyLinkPin) && isSurveyDayWithinLimit(context) && Utility.getStringLength(surveyLinkPin) == 20) {
            isSurveyPinValid = true;
        }
        return isSurveyPinValid;
    }

    public boolean isCashierAssistScreenOn() {
        return isCashierAssistScreenOn;
    }

    public void setCashierAssistScreenOn(boolean cashierAssistScreenOn) {
        isCashierAssistScreenOn = cashierAssistScreenOn;
    }

    public boolean isFirstTimeCustomer() {
        return isFirstTimeCustomer;
    }

    public void setFirstTimeCustomer(boolean firstTimeCustomer) {
        isFirstTimeCustomer = firstTimeCustomer;
    }

    public String getBackendReleaseVersion() {
        return backendReleaseVersion;
    }

    /**
     * Writes the static field shared by every instance. An empty string makes
     * isRequiredBackendVersion return false, while null makes it throw at isEmpty.
     */
    public void setBackendReleaseVersion(final String backendRelVersion) {
        AppSettings.backendReleaseVersion = backendRelVersion;
    }

    /**
     * Compares versions segment by segment as integers, treating missing segments as zero.
     * Example: required "21.4.0" and backend "21.5" compare 21 = 21, then 5 > 4, so this returns
     * true. requiredVersion must not be null.
     */
    public boolean isRequiredBackendVersion(final String requiredVersion) {
        // Stays false when either version string is empty.
        boolean isRequiredVersion = false;
        String backendReleaseVersion = getBackendReleaseVersion();
        Logger.logInfo(TAG, "Check Version vs Backend Version -->" + requiredVersion + " : " + backendReleaseVersion);
        if(!requiredVersion.isEmpty() && !backendReleaseVersion.isEmpty()) {
            // Compare each dot-separated segment as an integer; a missing segment counts as zero
            String[] reqParts = requiredVersion.split("\\.");
            String[] backendParts = backendReleaseVersion.split("\\.");
            // Assumed met until a differing segment says otherwise, so equal versions such as
            // 21.4.0 and 21.4 return true after the loop finishes.
            isRequiredVersion = true;
            for (int i = 0; i < Math.max(reqParts.length, backendParts.length); i++) {
                // Both strings must contain only digits and dots. Integer.parseInt throws
                // NumberFormatException for any other character, or when a segment exceeds
                // 2147483647.
                int req = i < reqParts.length ? Integer.parseInt(reqParts[i]) : 0;
                int backend = i < backendParts.length ? Integer.parseInt(backendParts[i]) : 0;
                // The first unequal segment decides and later segments are never read, so 22.0
                // meets 21.4.0 because 22 is greater than 21.
                if (backend != req) {
                    isRequiredVersion = backend > req;
                    break;
                }
            }
        }
        return isRequiredVersion;
    }
    public boolean isSetupWalletAlertShown(Context c)
    {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Defaults to false until setSetupWalletAlertShown stores true.
        return preferences.getBoolean(SETUP_WALLET_ALERT_SHOWN, false);
    }

    public void setSetupWalletAlertShown(Context c, boolean isSetupWalletAlertShown)
    {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(SETUP_WALLET_ALERT_SHOWN, isSetupWalletAlertShown);
        // apply makes the new value visible to isSetupWalletAlertShown at once, while the disk
        // write finishes in the background.
        editor.apply();
        preferences = null;
        editor = null;
    }

    public boolean isShortcutAlertShown(Context c)
    {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Defaults to false until setShortcutAlertShown stores true.
        return preferences.getBoolean(SHORTCUT_ALERT_SHOWN, false);
    }
    public void setShortcutAlertShown(Context c, boolean isShortcutAlertShown)
    {
        preferences = c.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(SHORTCUT_ALERT_SHOWN, isShortcutAlertShown);
        // apply makes the flag readable immediately, with the same asynchronous disk write as
        // setSetupWalletAlertShown.
        editor.apply();
        preferences = null;
        editor = null;
    }
}
