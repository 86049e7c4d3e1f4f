package com.dravitro.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravitro.activities.ScanActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.StringCallbackInterface;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.HomeScreenTutorialCoupon;
import com.dravitro.tutorials.overlays.HomeScreenTutorialNormal;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.tutorials.overlays.WalletTutorialOverlay;
import com.dravitro.wallet.dialogs.DefaultPaymentDialog;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.telrovan.mcscan.BuildConfig;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.wifi.WiFiConnectionManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.telrovan.mcscan.R;

/**
 * Static helpers shared by the screens: build variant, network and Wi-Fi rules, progress dialogs
 * and toasts, analytics tags, the trip's checkout flags, credentials, images, dates and TLS.
 */
public class Utility {

    private static final String TAG = "Utility";

    /** File of the checkout flags of the current trip (set aside, age restricted, totals). */
    private static final String PROXIMITY_PREF = "ProximityPref";
    private static final String IS_SET_ASIDE = "IS_SET_ASIDE";
    private static final String IS_AGE_RESTRICTED = "IS_AGE_RESTRICTED";
    private static final String IS_TOTAL_FAILED = "IS_TOTAL_FAILED";
    private static final String IS_AUDIT_REQUIRED = "IS_AUDIT_REQUIRED";
    private static final String PAYMENT_TOTAL = "PAYMENT_TOTAL";
    private static final String SAVINGS = "SAVINGS";
    private static final String BLUETOOTH_ALLOWS_APP = "BLUETOOTH_ALLOWS_APP";
    private static final String IS_VENMO_ADDED = "IS_VENMO_ADDED";
    private static final String DEVICE_UNIQUE_ID = "DEVICE_UNIQUE_ID";

    /** Taps closer together than this are taken as one (double tap guard). */
    private static final long BUTTON_CLICK_LOCK_MILLIS = 1000;
    private static long lastUnlockedClick;

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    // ---------------------------------------------------------------------------------------
    // Build variant (BuildConfig.BUILD_VARIANT: gl, ss, mr, gc or gh)

    public static boolean isGL() {
        return "gl".equals(BuildConfig.BUILD_VARIANT);
    }

    public static boolean isSS() {
        return "ss".equals(BuildConfig.BUILD_VARIANT);
    }

    public static boolean isMR() {
        return "mr".equals(BuildConfig.BUILD_VARIANT);
    }

    public static boolean isGC() {
        return "gc".equals(BuildConfig.BUILD_VARIANT);
    }

    public static boolean isGHorMRorGC() {
        return "gh".equals(BuildConfig.BUILD_VARIANT) || isMR() || isGC();
    }

    /** Android 6 (M) or later: runtime permissions and fingerprint hardware. */
    public static boolean ifM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isReadyForBiometric() {
        return ifM();
    }

    /** Mobile payment (the wallet) is offered in the GL build on Android 5 or later. */
    public static boolean isReadyForPayment() {
        return isGL() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // ---------------------------------------------------------------------------------------
    // Network, Wi-Fi and location

    /** Any network (Wi-Fi or mobile) is up; enough for the wallet's internet services. */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The store's services are reached over Wi-Fi: it must be on with a usable address. */
    public static boolean isInternetConnected(Context context) {
        return context != null && isAnyNetworkConnected(context)
                && WiFiConnectionManager.isConnectedToNetwork(context);
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocOrNetworkEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Wi-Fi scans need location on. When it is on, the handler gets arg1 == 1 at once. Otherwise
     * the user is asked to turn it on: Settings opens the location settings, and either button
     * replies arg1 == 0.
     */
    public static void displayLocationSettingsRequest(final Activity activity, final Handler handler) {
        if (isLocOrNetworkEnabled(activity)) {
            reply(handler, 1);
            return;
        }
        if (isActivityClosedOrNotPresent(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.util_location_title)
                .setMessage(R.string.util_location_message)
                .setCancelable(false)
                .setPositiveButton(R.string.util_location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        reply(handler, 0);
                    }
                })
                .setNegativeButton(R.string.util_location_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reply(handler, 0);
                    }
                })
                .show();
    }

    private static void reply(Handler handler, int arg1) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    /** The store network's name as shown to the user: without the quotes Android puts round it. */
    public static String getWifiName(String ssid) {
        return ssid == null ? "" : ssid.replace("\"", "").trim();
    }

    /** The store network's name quoted, as it is written inside a sentence. */
    public static String getWifiName2(String ssid) {
        return "\"" + getWifiName(ssid) + "\"";
    }

    /** Whether a seen network is the target one; quotes and letter case do not count. */
    public static boolean wifiNameCheck(Context context, String wifiName, String targetSsid) {
        if (wifiName == null || targetSsid == null) {
            return false;
        }
        String name = getWifiName(wifiName);
        return !name.isEmpty() && name.equalsIgnoreCase(getWifiName(targetSsid));
    }

    /** WifiInfo's address int, lowest byte first, as dotted text. */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static boolean validateIpAddress(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** 0.0.0.0: Wi-Fi has no address yet. */
    public static boolean ifNoIP(String ip) {
        return Constants.NO_IP.equals(ip);
    }

    /** 1.1.1.1: the placeholder address some devices report while not yet associated. */
    public static boolean ifNoIP1(String ip) {
        return Constants.NO_IP_1.equals(ip);
    }

    /**
     * Points the shopper server at the store server of the current Wi-Fi subnet before the library
     * is loaded. A server the user set in ServerOverrides is kept, and nothing changes while Wi-Fi
     * has no usable address.
     */
    public static void setIP(Context context) {
        if (context == null || AppSettings.getInstance().isServerOverrideEnabled(context)) {
            return;
        }
        if (WiFiConnectionManager.isConnectedToNetwork(context)) {
            AppSettings.getInstance().setServerIPfromWifiIP(context);
        }
    }

    /** As setIP, then applies the stored shopper server to the running library at once. */
    public static void validateAndSetIp(Context context) {
        if (context == null) {
            return;
        }
        setIP(context);
        String server = AppSettings.getInstance().getShopperServerOverride(context);
        if (server != null && !server.isEmpty()) {
            LibrarySettings.getInstance().setInstoreServerAddress(server);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Bluetooth

    public static boolean bluetoothIsEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public static void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public static boolean getIsBluetoothAllowsApp(Context context) {
        return proximityPref(context).getBoolean(BLUETOOTH_ALLOWS_APP, false);
    }

    public static void setBluetoothAllowsApp(boolean allowed, Context context) {
        proximityPref(context).edit().putBoolean(BLUETOOTH_ALLOWS_APP, allowed).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Checkout flags of the trip

    private static SharedPreferences proximityPref(Context context) {
        return context.getSharedPreferences(PROXIMITY_PREF, Context.MODE_PRIVATE);
    }

    public static void setIsSetAside(boolean value, Context context) {
        proximityPref(context).edit().putBoolean(IS_SET_ASIDE, value).apply();
    }

    public static boolean getIsSetAside(Context context) {
        return proximityPref(context).getBoolean(IS_SET_ASIDE, false);
    }

    public static void setIsAgeRestricted(boolean value, Context context) {
        proximityPref(context).edit().putBoolean(IS_AGE_RESTRICTED, value).apply();
    }

    public static boolean getIsAgeRestricted(Context context) {
        return proximityPref(context).getBoolean(IS_AGE_RESTRICTED, false);
    }

    public static void setIsTotalFailed(boolean value, Context context) {
        proximityPref(context).edit().putBoolean(IS_TOTAL_FAILED, value).apply();
    }

    public static void setIsAuditRequired(boolean value, Context context) {
        proximityPref(context).edit().putBoolean(IS_AUDIT_REQUIRED, value).apply();
    }

    public static void setPaymentTotal(String total, Context context) {
        proximityPref(context).edit().putString(PAYMENT_TOTAL, total).apply();
    }

    public static String getPaymentTotal(Context context) {
        return proximityPref(context).getString(PAYMENT_TOTAL, null);
    }

    public static void setSavings(String savings, Context context) {
        proximityPref(context).edit().putString(SAVINGS, savings).apply();
    }

    public static String getSavings(Context context) {
        return proximityPref(context).getString(SAVINGS, null);
    }

    /** Forgets the checkout flags and totals of the ended trip; the Bluetooth choice stays. */
    public static void clearProximityPref(Context context) {
        proximityPref(context).edit().remove(IS_SET_ASIDE).remove(IS_AGE_RESTRICTED).remove(IS_TOTAL_FAILED)
                .remove(IS_AUDIT_REQUIRED).remove(PAYMENT_TOTAL).remove(SAVINGS).apply();
    }

    public static void setIsVenmoAdded(boolean added, Context context) {
        context.getSharedPreferences("WALLET_PREF", Context.MODE_PRIVATE).edit()
                .putBoolean(IS_VENMO_ADDED, added).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Preferences

    public static void saveToPreferences(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void saveStringToPreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringFromPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /** A new credential ends the coupons login made with the old one. */
    public static void clearCouponPreference(Context context) {
        Preferences.clearCouponsData(context);
    }

    // ---------------------------------------------------------------------------------------
    // Credentials, codes and versions

    /**
     * GS1 (UPC/EAN) check digit of the digits given: from the right, digits are weighted 3, 1,
     * 3, ...; the check digit brings the sum up to a multiple of 10.
     */
    public static int calculateLoyaltyCodeCheckDigit(String digits) {
        int sum = 0;
        boolean three = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = Character.digit(digits.charAt(i), 10);
            if (d < 0) {
                throw new NumberFormatException("not a digit in " + digits);
            }
            sum += three ? 3 * d : d;
            three = !three;
        }
        return (10 - sum % 10) % 10;
    }

    /** The card number without its check digit, when its last digit is a valid one. */
    public static String removeCheckDigit(Context context, String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 2 || !cardNumber.matches("\\d+")) {
            return cardNumber;
        }
        String body = cardNumber.substring(0, cardNumber.length() - 1);
        int last = cardNumber.charAt(cardNumber.length() - 1) - '0';
        return calculateLoyaltyCodeCheckDigit(body) == last ? body : cardNumber;
    }

    /**
     * Versions saved before release 7.2 (the Suite 7.2 data layout) are old and send the user
     * through the tutorial and registration again. A version that does not read as numbers is old.
     */
    public static boolean oldVersionLessThanSuite72(String version) {
        if (version == null) {
            return true;
        }
        String[] parts = version.trim().split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major < 7 || (major == 7 && minor < 2);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The scanner's symbology name (e.g. EAN13_UPCA, CODE128) as the cart service's symbology. */
    public static Symbology getCurrentSymbology(String name) {
        if (name == null) {
            return Symbology.UNKNOWN;
        }
        String key = name.trim().toUpperCase(Locale.US);
        if (key.equals("EAN13_UPCA")) {
            return Symbology.UPCEAN;
        }
        try {
            return Symbology.valueOf(key.replace("_", ""));
        } catch (IllegalArgumentException e) {
            return Symbology.UNKNOWN;
        }
    }

    /** Letters and digits only: such a barcode can go into a URL path as it is. */
    public static boolean isBarcodeAlphanumeric(String barcode) {
        return barcode != null && barcode.matches("[A-Za-z0-9]+");
    }

    /** Length not counting spaces (survey pins are shown in groups). */
    public static int getStringLength(String text) {
        return text == null ? 0 : text.replaceAll("\\s", "").length();
    }

    /** A survey pin has 20 letters or digits, possibly in space-separated groups. */
    public static boolean isValidSurveyPin(String pin) {
        return pin != null && pin.matches("[A-Za-z0-9 ]+") && getStringLength(pin) == Constants.SURVEY_PIN_LENGTH;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** j****n@example.com: the name keeps its first and last letter. */
    public static String getMaskedEmail(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        StringBuilder masked = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < name.length() - 1; i++) {
            masked.append('*');
        }
        masked.append(name.length() > 1 ? (name.length() > 2 ? String.valueOf(name.charAt(name.length() - 1)) : "*") : "");
        return masked + email.substring(at);
    }

    /** PINs like 1111. */
    public static boolean isPasscodeSameValue(char[] passcode) {
        return isSequence(passcode, 0);
    }

    /** PINs like 1234. */
    public static boolean isPasscodeIncrementalValue(char[] passcode) {
        return isSequence(passcode, 1);
    }

    /** PINs like 4321. */
    public static boolean isPasscodeDecrementalValue(char[] passcode) {
        return isSequence(passcode, -1);
    }

    private static boolean isSequence(char[] passcode, int step) {
        if (passcode == null || passcode.length < 2) {
            return false;
        }
        for (int i = 1; i < passcode.length; i++) {
            if (passcode[i] - passcode[i - 1] != step) {
                return false;
            }
        }
        return true;
    }

    /** The device's id (ANDROID_ID), else an id made once for this install. */
    public static String getDeviceUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        id = prefs.getString(DEVICE_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /** True for a second tap within a second of the last accepted one. */
    public static synchronized boolean isButtonClickLocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastUnlockedClick != 0 && now - lastUnlockedClick < BUTTON_CLICK_LOCK_MILLIS) {
            return true;
        }
        lastUnlockedClick = now;
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Numbers and dates

    /** Two decimals, halves rounded up: 2.005 gives "2.01". */
    public static String round(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A coupon end date (2024-05-31, optionally with a time) as 05/31/2024; other text as it is. */
    public static String formatDateForCoupons(String date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(in.parse(date.trim()));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
    }

    /** Charge in percent from an ACTION_BATTERY_CHANGED intent; -1 when it has none. */
    public static int getBatteryLevelFromIntent(Intent intent) {
        if (intent == null) {
            return -1;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    // ---------------------------------------------------------------------------------------
    // Analytics

    /** An event with attributes; its name is the category's. */
    public static void tagEvent(String category, Map<String, String> attributes) {
        AXAAnalytics.logEvent(category, category, attributes);
    }

    /** An action within a category, with a label (a result such as YES, ERROR or LR_SUCCESS). */
    public static void tagEvent(String category, String action, String label) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("label", label);
        AXAAnalytics.logEvent(category, action, attributes);
    }

    /** Attributes of a failed call: its response code and message. */
    public static Map<String, String> getAnalyticsHashMap(int code, String message) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("response_code", String.valueOf(code));
        attributes.put("response_message", message);
        return attributes;
    }

    /** An object as JSON for an analytics attribute; its toString when it does not serialize. */
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return new Gson().toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(object);
        }
    }

    public static String jsonToString(JSONObject json) {
        return json == null ? "null" : json.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs, toasts, keyboard

    public static ProgressDialog showPD(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (!(context instanceof Activity) || !isActivityClosedOrNotPresent((Activity) context)) {
            dialog.show();
        }
        return dialog;
    }

    public static void hidePD(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window was already gone with the activity
                Logger.logError(TAG, e);
            }
        }
    }

    public static void updateProgress(ProgressDialog dialog, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
        }
    }

    /** Tints an indeterminate progress bar with the theme's accent colour. */
    public static void getProgressBar(ProgressBar progressBar, Activity activity) {
        if (progressBar == null || activity == null) {
            return;
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, Color.GRAY);
        a.recycle();
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastInCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean isActivityClosedOrNotPresent(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard once the handler's queue gets to it (after the current event). */
    public static void hideKeyBoard(final Activity activity, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideKeyBoard(activity);
            }
        });
    }

    /** Touching anything but a text field hides the keyboard. */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyBoard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    public static void doCopyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Puts the layout in the activity's action bar (title and home hidden) and returns it. */
    public static View initCustomActionBar(Activity activity, int layoutRes) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view);
        }
        return view;
    }

    public static void screenScrollToTop(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Windows over the activity's content

    /** The activity's content frame, where windows such as the coupons login are laid over. */
    public static ViewGroup getParentContainer(Context context) {
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    private static void addOver(View view, Context context) {
        if (view.getParent() == null) {
            getParentContainer(context).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void addLoginScreenWindow(View loginScreen, Activity activity) {
        addOver(loginScreen, activity);
    }

    public static void showCouponDetailsWindow(View couponDetails, Context context) {
        addOver(couponDetails, context);
        couponDetails.setVisibility(View.VISIBLE);
        couponDetails.bringToFront();
    }

    public static void hideCouponDetailsWindow(View couponDetails) {
        if (couponDetails != null) {
            couponDetails.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Text and HTML

    /** A text file of the app's assets; empty when it cannot be read. */
    public static String readFileFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.logError(TAG, e);
            return "";
        }
    }

    /** Shows an HTML page of the assets (transparent, so the overlay behind shows through). */
    public static void setHtmlInWebView(Activity activity, WebView webView, String assetFile) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL("file:///android_asset/", readFileFromAssets(activity, assetFile),
                "text/html", "UTF-8", null);
    }

    /** HTML text with working links. */
    public static void setHtmlInTextView(TextView textView, String html) {
        String text = html == null ? "" : html;
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlInTV(TextView textView, String html) {
        setHtmlInTextView(textView, html);
    }

    /**
     * Reads the new terms on a worker thread and hands them to the callback there: the Scan It
     * terms for ScanITPopup, the brand's own (ss, mr, gl, gc) for BannerPopup.
     */
    public static void getNewScanItTC(final Context context, String brand, final StringCallbackInterface callback,
                                      NewTCPopUpCallback.PopupType popupType) {
        final String file;
        if (popupType != NewTCPopUpCallback.PopupType.BannerPopup) {
            file = Constants.TERMS_AND_COND_FILE;
        } else if ("ss".equals(brand)) {
            file = Constants.TERMS_AND_COND_FILE_SS;
        } else if ("mr".equals(brand)) {
            file = Constants.TERMS_AND_COND_FILE_MR;
        } else if ("gc".equals(brand)) {
            file = Constants.TERMS_AND_COND_FILE_GC;
        } else {
            file = Constants.TERMS_AND_COND_FILE_GL;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onDataRead(readFileFromAssets(appContext, file));
            }
        }).start();
    }

    // ---------------------------------------------------------------------------------------
    // Images and barcodes

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Decodes a drawable at the largest power-of-two reduction still at least the size asked. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** A base64 (PNG/JPEG) image, as the checkout barcode comes from the server; null if unreadable. */
    public static Bitmap decodeBase64Image(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Draws a barcode black on white. */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Loads an item picture from its URL into the view, the default picture meanwhile. */
    public static void setThumbNail(android.widget.ImageView imageView, String url) {
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(R.drawable.defaultimg);
            return;
        }
        com.squareup.picasso.Picasso.get().load(url).placeholder(R.drawable.defaultimg)
                .error(R.drawable.defaultimg).into(imageView);
    }

    // ---------------------------------------------------------------------------------------
    // Tutorial overlays, laid over the activity's content and returned for the caller to show

    private static View overlay(Activity activity, View tutorial) {
        ViewGroup content = getParentContainer(activity);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getClass() == tutorial.getClass()) {
                content.removeViewAt(i);
            }
        }
        addOver(tutorial, activity);
        return tutorial;
    }

    /** The home tutorial for the bottom bar's side the user chose (the home screen's lhsMode). */
    public static View showTutorialForHome(Activity activity) {
        return showTutorialForHome(activity, activity.getSharedPreferences(
                activity.getString(R.string.action_settings), Context.MODE_PRIVATE).getBoolean("lhsMode", false));
    }

    /** The coupon-mode or normal home tutorial, for the left-hand bottom bar when isLhsMode. */
    public static View showTutorialForHome(Activity activity, boolean isLhsMode) {
        if (AppSettings.getInstance().isCouponModeAvailable(activity)) {
            return overlay(activity, new HomeScreenTutorialCoupon(activity, isLhsMode));
        }
        return overlay(activity, new HomeScreenTutorialNormal(activity, isLhsMode));
    }

    public static View showTutorialForCheckOutPage(Activity activity) {
        return overlay(activity, new CheckOutTutorialOverlay(activity));
    }

    public static View showTutorialForCouponsTab1(Activity activity) {
        return overlay(activity, new CouponsOverlayTab1Tutorial(activity));
    }

    public static View showTutorialForCouponsTab2(Activity activity) {
        return overlay(activity, new CouponsOverlayTab2Tutorial(activity));
    }

    public static View showTutorialForItemDetailsPage(Activity activity) {
        return overlay(activity, new ItemDetailsOverlay(activity));
    }

    public static View showTutorialForWallet(Activity activity) {
        return overlay(activity, new WalletTutorialOverlay(activity));
    }

    public static View showTutorialForScanPage(Activity activity, boolean isPriceCheckMode) {
        return overlay(activity, new ScanPageTutorial(activity, isPriceCheckMode));
    }

    // ---------------------------------------------------------------------------------------
    // Screens and dialogs of other parts

    /** The app's page in the system settings, where a denied permission can be granted. */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        ScanActivity.startInstalledAppDetailsActivity(activity);
    }

    /** The prompt to make the chosen card the default payment; the caller shows it. */
    public static DefaultPaymentDialog showDefaultPaymentDialog(Activity activity, String checkoutTotal,
                                                                String paymentUri, String networkType, String tripId) {
        return new DefaultPaymentDialog(activity, paymentUri, networkType, checkoutTotal, tripId);
    }

    // ---------------------------------------------------------------------------------------
    // TLS

    /** A key store holding the certificates of the device's trusted authorities. */
    public static KeyStore getSSLKeyStore() throws KeyStoreException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            keyStore.load(null, null);
        } catch (IOException | java.security.cert.CertificateException e) {
            throw new KeyStoreException(e);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                    keyStore.setCertificateEntry(cert.getSubjectX500Principal().getName() + "#"
                            + cert.getSerialNumber(), cert);
                }
            }
        }
        return keyStore;
    }

    public static TrustManager[] getTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(getSSLKeyStore());
        return tmf.getTrustManagers();
    }

    public static SSLContext getSSLContext(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, trustManagers, null);
        return context;
    }

    /** Leaves only TLS 1.2 and later enabled on an SSL socket (no SSLv3, TLS 1.0 or 1.1). */
    public static Socket modifySocketProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> enabled = new ArrayList<>();
            for (String protocol : ssl.getSupportedProtocols()) {
                if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) {
                    enabled.add(protocol);
                }
            }
            ssl.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
