/*
 * Card and wallet helpers. They classify raw card numbers by their leading digits into network
 * codes and names, check the Luhn checksum, map card type strings to logos and account names, and
 * parse JSON arrays into PaymentCardObject and TransactionObject lists. They also build the
 * session-expired dialog and start the login and token-invalidation services. Each service is
 * given a Handler, configured with setParams and then started with execute. Its result either
 * updates Preferences or shows a toast. Fingerprint support combines platform, hardware and
 * enrolled-finger checks before the Touch ID checkbox is shown.
 */
package com.dravitro.wallet.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.biometric.BiometricUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.objects.TransactionObject;
import com.dravitro.wallet.webservices.LRInvalidateSessionToken;
import com.dravitro.wallet.webservices.LRLoginByEmailService;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletUtils {
    private static final String VISA_PREFIX = "4";
    /**
     * Every entry ends in a comma and each lookup appends one, so contains matches only a whole
     * entry: "54" becomes "54," and is found, while "45," is not present.
     */
    private static final String MASTERCARD_PREFIX = "51,52,53,54,55,22,23,24,25,26,27,"; // NOPMD
    private static final String AMEX_PREFIX = "34,37,";  // NOPMD
    private static final String DISCOVER_PREFIX = "6011,6599,6440,"; // NOPMD
    /**
     * Holds the result of the last getLastFourDigits call. It is returned unchanged when the next
     * input is null or empty.
     */
    private static String lastFourDigits = "";  // NOPMD
    private static String TAG = "WalletUtils";  // NOPMD

    private static WalletDialog walletDialog;

    /**
     * Returns card type in the form of int
     */
    public static int getCardType(String creditCardNumber) {
        // Returns 1 for a VISA_PREFIX match, 2 for MasterCard, 3 for Amex, 4 for Discover, and 0
        // for null, empty or unmatched input. Visa is tested first, on one digit. The MasterCard
        // and Amex tests need at least three characters, and Discover at least six. Example:
        // "5412..." gives "54," and returns 2; "6011..." returns 4.
        int cardType = 0;
        String cardNumber = creditCardNumber;
        if (cardNumber == null) {
            return cardType;
        }
        int intLength = cardNumber.length();
        if (intLength > 0) {
            if (cardNumber.substring(0, 1).equals(VISA_PREFIX)) {
                return 1;
            } else {
                if (intLength > 2
                        && MASTERCARD_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
                    return 2;
                } else {
                    if (intLength > 2
                            && AMEX_PREFIX.contains(cardNumber.substring(0, 2)
                            + ",")) {
                        return 3;
                    } else {
                        if (intLength > 5
                                && DISCOVER_PREFIX.contains(cardNumber.substring(0, 4)
                                + ",")) {
                            return 4;
                        }
                    }
                }
            }
        }
        return cardType;

    }

    /**
     * Returns last four digits of the card
     */
    public static String getLastFourDigits(String creditCardNumber) {
        // Takes the last four characters, e.g. "4111111111111111" gives "1111", and also stores
        // them in the static field.
        String cardNumber = creditCardNumber;
        if (cardNumber != null && cardNumber.length() > 0) {
            lastFourDigits = cardNumber.substring(cardNumber.length() - 4);
        }
        Logger.logError(TAG, "LAST 4 DIGITS" + lastFourDigits);
        return lastFourDigits;
    }

    /**
     * Returns card type in the form of String
     */
    public static String getCardTypeString(String creditCardNumber) {
        // Uses the same prefix tests as getCardType, without its length guards, and returns the
        // display name or an empty string.
        String cardNumber = creditCardNumber;
        if (cardNumber != null && cardNumber.length() > 0) {
            if (cardNumber.substring(0, 1).equals(VISA_PREFIX)) {
                return "Visa";
            } else {
                if (MASTERCARD_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
                    return "MasterCard";
                } else {
                    if (AMEX_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
                        return "American Express";
                    } else if (DISCOVER_PREFIX
                            .contains(cardNumber.substring(0, 4) + ",")) {
                        return "Discover";
                    }
                }
            }
        }
        return "";
    }


    public static void setDefaultCardImage(String cardType, ImageView ivAttach) {
        // Substring checks run in order, so a type containing both "PayPal" and "Visa" shows the
        // PayPal logo. Unmatched types leave the current image in place.
        if (cardType.contains("PayPal"))
            ivAttach.setImageResource(R.drawable.ic_logo_paypalcard);
        else if (cardType.contains("Visa"))
            ivAttach.setImageResource(R.drawable.ic_logo_visa);
        else if (cardType.contains("MasterCard"))
            ivAttach.setImageResource(R.drawable.ic_logo_mastercard);
        else if (cardType.contains("American Express"))
            ivAttach.setImageResource(R.drawable.ic_logo_amex);
        else if (cardType.contains("Discover"))
            ivAttach.setImageResource(R.drawable.ic_logo_discover);
        else if (cardType.contains("Venmo"))
            ivAttach.setImageResource(R.drawable.ic_venmo); //ic_venmo
        else if (cardType.contains("GooglePay"))
            ivAttach.setImageResource(R.drawable.ic_google_pay);
    }

    public static String getAccountType(String cardType) {
        // Normalizes a free-form type by the first name it contains, e.g. "Visa Debit" returns
        // "Visa". No match gives "".
        if (cardType.contains("Visa"))
            return "Visa";
        else if (cardType.contains("MasterCard"))
            return "MasterCard";
        else if (cardType.contains("American Express"))
            return "American Express";
        else if (cardType.contains("Discover"))
            return "Discover";
        else if (cardType.contains("PayPal"))
            return "PayPal";
        else if (cardType.contains("Venmo"))
            return "Venmo";
        else if (cardType.contains("GooglePay"))
            return "GooglePay";
        else if (cardType.contains("ApplePay"))
            return "ApplePay";
        else
            return "";
    }

    /*
     * Check whether the card entered by user is valid or not.
     */
    public static boolean isValidCardType(String creditCardNumber) {
        // Valid means one of the four recognized networks, codes 1 to 4; code 0 fails.
        int i = WalletUtils.getCardType(creditCardNumber);
        Logger.logError(TAG, "cardType" + i);
        return i >= 1 && i <= 4;
    }

    // Luhn checksum
    public boolean isValidCardNumber(String s) {

        // Instance method, so unlike the other helpers it needs a WalletUtils object.
        int len, sum;
        int i;
        int temp;
        int parity;

        if (s == null) {
            return false;
        }

        sum = 0;

        if (!TextUtils.isEmpty(s)) {
            // The last digit is added as is. parity = len % 2 picks the positions to double, so
            // every second digit counting left from the last is doubled, and doubled values above
            // 9 lose 9. Example "79927398713": len 11, parity 1, odd indices doubled, sum 70, so
            // it passes.
            sum = Character.getNumericValue(s.charAt(s.length() - 1));

            len = s.length();
            parity = len % 2;
            for (i = 0; i <= len - 2; i++) {
                temp = Character.getNumericValue(s.charAt(i));
                if (i % 2 == parity)
                    temp *= 2;
                if (temp > 9)
                    temp -= 9;
                sum += temp;
            }
        }
        return !TextUtils.isEmpty(s) && sum % 10 == 0;
    }


    public static void loadWalletCardImage(Context context, String cardType, String imageUrl, ImageView imageView) {
        // Exact "GooglePay" and "ApplePay" use bundled drawables. Every other type loads imageUrl
        // into the view asynchronously with Picasso.
        switch (cardType) {
            case "GooglePay":
                imageView.setImageResource(R.drawable.ic_wallet_googlepay);
                break;
            case "ApplePay":
                imageView.setImageResource(R.drawable.ic_wallet_applepay);
                break;
            default:
                Picasso.get().load(imageUrl).into(imageView);
                break;
        }
    }

    public static List<PaymentCardObject> getPaymentCardsList(JSONArray jGroup) {
        List<PaymentCardObject> groupList = new ArrayList<>();

        // An element missing cardType, custId, imageUrl, cardNo, tokenNo or defaultflag throws
        // JSONException and is logged and skipped, so the list can be shorter than the array. The
        // nickname, userName and email default to "".
        for (int i = 0; i < jGroup.length(); i++) {
            try {
                PaymentCardObject paymentCardObject = new PaymentCardObject();
                JSONObject object = jGroup.getJSONObject(i);
                paymentCardObject.setCardType(object.getString("cardType"));
                paymentCardObject.setCustomerId(object.getString("custId"));
                paymentCardObject.setCustomerNickName(object.has("custNickName") ? object.getString("custNickName") : "");
                paymentCardObject.setImageUrl(object.getString("imageUrl"));
                paymentCardObject.setMaskCardNumber(object.getString("cardNo"));
                paymentCardObject.setPaymentMethodToken(object.getString("tokenNo"));
                paymentCardObject.setDefaultflag(object.getBoolean("defaultflag"));
                paymentCardObject.setUserName(object.has("userName") ? object.getString("userName") : "");
                paymentCardObject.setEmailID(object.has("email") ? object.getString("email") : "");
                groupList.add(paymentCardObject);
            } catch (JSONException e) {
                Logger.logError("ERROR", e);
            }
        }
        return groupList;
    }

    public static String getDefaultCard(PaymentCardObject defaultCard) {
        // Joins the type and the card number with no separator.
        return defaultCard.getCardType() + defaultCard.getCardNumber();
    }


    public static List<TransactionObject> getTransactionsList(JSONArray jGroup) {
        List<TransactionObject> groupList = new ArrayList<>();
        // Parses each element the same way, skipping any that fail. amount must parse as a number,
        // and tenderType is stored as the payment type.
        for (int i = 0; i < jGroup.length(); i++) {
            try {
                TransactionObject transactionObject = new TransactionObject();
                JSONObject object = jGroup.getJSONObject(i);
                transactionObject.setAmount(object.getDouble("amount"));
                transactionObject.setCreatedDate(object.getString("createdDate"));
                transactionObject.setTransactionId(object.getString("transactionId"));
                transactionObject.setPaymentType(object.getString("tenderType"));
                groupList.add(transactionObject);
            } catch (JSONException e) {
                Logger.logError("ERROR", e);
            }
        }
        return groupList;
    }

    public static void showWalletFailAlert(Context context) {
        // Without a network, the alert reports no internet connection and an analytics event is
        // logged. Otherwise a generic wallet failure message is shown.
        if (!Utility.isAnyNetworkConnected(context)) {
            GenericDialogs.showAlertDialog(context, context.getString(R.string.dialog_title_oops), context.getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
        } else {
            GenericDialogs.showAlertDialog(context, context.getString(R.string.dialog_title_oops), context.getString(R.string.wallet_fail_message));
        }
    }

    public static WalletDialog displaySessionExpired(
            final Context context, String message) {
        // What 0 dismisses the dialog currently held in the static field and opens
        // WalletMainActivity with the fixed type and expiretype extras. Returning false lets the
        // Handler's own handleMessage run as well.
        walletDialog = new WalletDialog(context,
                null, message,
                context.getString(R.string.dialog_ok), null,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 0) {
                            walletDialog.dismiss();
                            Intent intent = new Intent(context, WalletMainActivity.class);
                            intent.putExtra("type", 1006);
                            intent.putExtra("expiretype", 1002);
                            context.startActivity(intent);
                        }
                        return false;
                    }
                }));
        return walletDialog;
    }

    public static void doAnonymousLogin(final Context context, String accessToken, String sessionToken){
        // On an LRLoginVO result, the new login data replaces the saved data in Preferences, which
        // openWallet reads later. Other results are ignored.
        LRLoginByEmailService service = new LRLoginByEmailService(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if ((msg.obj instanceof LRLoginVO)) {
                    LRLoginVO lrLoginVO = (LRLoginVO) msg.obj;
                    if (lrLoginVO != null) {
                        Preferences.setLRLoginData(context, lrLoginVO);
                    }
                }
                return true;
            }
        }));
        service.setParams(accessToken, sessionToken, null);
        service.execute();
    }



    public static boolean checkFingerPrintSupported(Context context){
        // Returns true only when all three checks pass, in this order: platform readiness,
        // hardware, enrolled fingerprints. The biometric retry count is reset only then.
        if(!Utility.isReadyForBiometric()) {
            Logger.logError(TAG, "This version doesn't support Finger Print");
            return false;
        }

        if(!BiometricUtils.isHardwareSupported(context)){
            Logger.logError(TAG, "Finger Print Hardware not supported");
            return false;
        }

        if(!BiometricUtils.isFingerprintAvailable(context)){
            Logger.logError(TAG, "No Finger Prints Added");
            return false;
        }
        BiometricUtils.initRetryCount();
        return true;
    }

    public static void toggleSetupTouchID (
            Context context, CheckBox touchIDBox, boolean showTouchIDCheckBox, boolean hideForever){
        // hideForever with a box hides it without running the checks. Otherwise the box shows only
        // when fingerprints are usable and Touch ID is not yet enabled, and any exception hides
        // it.
        if(touchIDBox != null && hideForever){
            touchIDBox.setVisibility(View.GONE);
            return;
        }
        try {
            boolean isFingerPrintSupported = checkFingerPrintSupported(context);
            boolean isTouchIDEnabled = Preferences.getTouchIDEnabled(context);
            if(touchIDBox != null){
                touchIDBox.setVisibility((isFingerPrintSupported && !isTouchIDEnabled) ? View.VISIBLE : View.GONE);
            }
        } catch(Exception e) {
            Logger.logInfo(TAG, "Error, No Info");
            if(touchIDBox != null) {
                touchIDBox.setVisibility(View.GONE);
            }
        }
    }

    public static void invalidateAccessToken(final Context context){
        LRInvalidateSessionToken service = new LRInvalidateSessionToken(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The toast shows for any message from the service, whatever the outcome.
                Utility.showToast(context, "Invalidated Session Token");
                return false;
            }
        }));
        service.setParams();
        service.execute();
    }


}
