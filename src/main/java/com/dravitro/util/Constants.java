/*
 * Gathers the app's shared literals in one holder that cannot be instantiated: string keys and
 * tags, relative HTML file paths, integer and float literals, millisecond durations, request codes
 * and environment names. It also has two static lookups that read Estimote credentials from string
 * resources through a Context. The private constructor leaves only static access. Fields that are
 * static final and set from literals or from other such constants are compile-time constants, so
 * Java copies their values into calling classes; after changing one, every class that reads it
 * must be recompiled. KEY_AUDIT_REASON_ID is the exception: it is not final, so it is read at run
 * time.
 */
package com.dravitro.util;

import android.content.Context;

import com.telrovan.mcscan.R;

/**
 * The Class Constants should be public in order to access. Constants used by
 * the application.
 */
public class Constants {

    /**
     * Instantiates a new constants.
     */
    private Constants() {
    }

    /**
     * Estimote app id
     */

    public static String getEstimoteAppId(Context context) {
        // Reads the release app id resource through the given Context, so context must be
        // non-null; getString throws Resources.NotFoundException if the id cannot be resolved.
        // There is a single code path here, with no build or environment check.
        return context.getString(R.string.estimote_release_app_id); // for estimote
    }

    /**
     * Estimote key
     */
    public static String getEstimoteKey(Context context) {
        // Uses the same lookup as getEstimoteAppId, for the release key resource; the value is
        // fetched again on each call and not cached.
        return context.getString(R.string.estimote_release_key); // for estimote
    }

    /**
     * Constants
     */
    public static final String NO_IP = "0.0.0.0";
    public static final String NO_IP_1 = "1.1.1.1";
    public static final String IS_FROM_LOGIN = "IsFromLogin";
    public static final String PRICE_DIALOG_TAG = "PriceDialog";
    public static final String SCANNER_TAG = "Scanner_tag";
    public static final String IS_SHOWING_VIEW = "ShowingView";
    public static final String ERROR = "ERROR : ";
    public static final String EMPTY = "";
    public static final String UNEXPECTED_ERROR = "An unexpected error occurred.";
    public static final String TRIP_ID = "TRIP_ID";
    public static final String TC_POP_UP_TAG = "TCPopUp";
    public static final String NEW_SCANIT_TC_DIR_NAME = "NewScanItTC";
    /**
     * The terms-and-conditions paths are relative, under a Files folder, and differ only in the
     * suffix before .html; the unsuffixed path is its own entry, not a fallback computed here.
     */
    public static final String TERMS_AND_COND_FILE = "Files/Terms_and_conditions.html";
    public static final String TERMS_AND_COND_FILE_SS = "Files/Terms_and_conditions_ss.html";
    public static final String TERMS_AND_COND_FILE_MR = "Files/Terms_and_conditions_mr.html";
    public static final String TERMS_AND_COND_FILE_GL = "Files/Terms_and_conditions_gl.html";
    public static final String TERMS_AND_COND_FILE_GC = "Files/Terms_and_conditions_gc.html";

    // Digit const
    static public final int ZERO = 0;
    /**
     * Each digit constant's name spells its value; EIGHT's modifier order differs, but Java treats
     * public static final and static public final alike.
     */
    static public final int ONE = 1;
    static public final int TWO = 2;
    static public final int THREE = 3;
    static public final int FOUR = 4;
    static public final int FIVE = 5;
    static public final int SIX = 6;
    static public final int SEVEN = 7;
    public static final int EIGHT = 8;
    static public final int TEN = 10;
    static public final int ELEVEN = 11;
    static public final int FIFTEEN = 15;
    static public final int TWENTY_ONE = 21;
    static public final int HUNDRED = 100;

    /**
     * Each CONST_ name records only its value, so what a number means is set by the code that uses
     * it. Some repeat values held under other names: CONST_40 and FORTY are both 40, CONST_51 and
     * FIFTY_ONE are both 51, and CONST_100 and HUNDRED are both 100. They are separate fields, so
     * editing one leaves the other unchanged.
     */
    public static final int CONST_22 = 22;
    public static final int CONST_23 = 23;
    public static final int CONST_24 = 24;
    public static final int CONST_40 = 40;
    public static final int CONST_50 = 50;
    public static final int CONST_51 = 51;
    public static final int CONST_52 = 52;
    public static final int CONST_53 = 53;
    public static final int CONST_54 = 54;
    public static final int CONST_55 = 55;
    public static final int CONST_56 = 56;
    public static final int CONST_60 = 60;
    public static final int CONST_61 = 61;
    public static final int CONST_62 = 62;
    public static final int CONST_63 = 63;
    public static final int CONST_64 = 64;
    public static final int CONST_65 = 65;
    public static final int CONST_66 = 66;
    public static final int CONST_67 = 67;
    public static final int CONST_68 = 68;
    public static final int CONST_69 = 69;
    public static final int CONST_70 = 70;
    public static final int CONST_71 = 71;
    public static final int CONST_72 = 72;
    public static final int CONST_73 = 73;
    public static final int CONST_74 = 74;
    public static final int CONST_75 = 75;
    public static final int CONST_76 = 76;
    public static final int CONST_77 = 77;
    public static final int CONST_78 = 78;
    public static final int CONST_79 = 79;
    public static final int CONST_80 = 80;
    public static final int CONST_81 = 81;
    public static final int CONST_82 = 82;
    public static final int CONST_83 = 83;
    public static final int CONST_84 = 84;
    public static final int CONST_85 = 85;
    public static final int CONST_86 = 86;
    public static final int CONST_87 = 87;
    public static final int CONST_88 = 88;
    public static final int CONST_89 = 89;
    public static final int CONST_90 = 90;
    public static final int CONST_91 = 91;
    public static final int CONST_92 = 92;
    public static final int CONST_93 = 93;
    public static final int CONST_94 = 94;
    public static final int CONST_95 = 95;
    public static final int CONST_99 = 99;
    public static final int CONST_100 = 100;
    public static final int CONST_101 = 101;
    public static final int CONST_107 = 107;
    public static final int CONST_120 = 120;
    public static final int CONST_200 = 200;
    public static final int CONST_201 = 201;
    public static final int CONST_202 = 202;
    public static final int CONST_203 = 203;
    public static final int CONST_204 = 204;
    public static final int CONST_210 = 210;
    public static final int CONST_211 = 211;
    public static final int CONST_212 = 212;
    public static final int CONST_230 = 230;
    public static final int CONST_231 = 231;
    public static final int CONST_232 = 232;
    public static final int CONST_233 = 233;
    public static final int CONST_234 = 234;
    public static final int CONST_999 = 999;
    public static final int CONST_1000 = 1000;
    public static final int CONST_1001 = 1001;
    public static final int CONST_1002 = 1002;
    public static final int CONST_1003 = 1003;
    public static final int CONST_10000 = 10000;

    public static final int FIFTY_ONE = 51;
    public static final int FIFTY_SEVEN = 57;
    public static final int ONE_THIRTY_TWO = 132;
    public static final int ONE_FOURTY_TWO = 142;
    public static final int TWENTY_FIVE = 25;
    public static final int TWENTY_SIX = 26;
    public static final int SIXTEEN = 16;
    public static final int THIRTY_FIVE = 35;
    public static final int THIRTY_SIX = 36;
    public static final int THIRTY = 30;
    public static final int THIRTY_ONE = 31;
    public static final int TWENTY = 20;
    public static final int FORTY = 40;
    public static final int FORTY_ONE = 41;
    public static final int FORTY_FIVE = 45;
    public static final int FORTY_SIX = 46;

    /**
     * These durations are built from CONST_1000 in milliseconds: ONE_SECOND is 1000 and
     * SIXTY_SECONDS is 60 × 1000 = 60000.
     */
    public static final int ONE_SECOND = CONST_1000;
    public static final int SIXTY_SECONDS = 60 * CONST_1000;
    public static final int IMAGE_HEIGHT = 300;

    /**
     * TIME_OUT evaluates to 2 × 60 × 1000 = 120000 and WEBSERVICE_TIME_OUT to 1 × 60 × 1000 =
     * 60000; both products fit well inside int range.
     */
    public static final int TIME_OUT = 2 * 60 * CONST_1000;
    public static final int WEBSERVICE_TIME_OUT = 1 * 60 * CONST_1000;
    public static final int MAX_SAME_BARCODE_COUNT = 5;
    // In milliseconds
    public static final int WEBSERVICE_CALLER_TIME_OUT = 20000;
    public static final int SEVENTY_TWO_THOUSAND = 72000;
    /**
     * Typed long, unlike the int durations around it; its value 5000 equals SERVER_TIME_OUT and
     * SEC_5000, but the three are independent fields.
     */
    public static final long CART_CLOSE_TIME_OUT = 5000;

    public static final int SERVER_TIME_OUT = 5 * CONST_1000;//5 seconds
    public static final int MAX_SCAN_TIME = 5;
    public static final int ANIMATION_INTERVAL = 60;
    public static final int ANIMATION_DELAY = 600; // In ms
    public static final int INFO_ANIM_TIMEOUT = 3000; // In ms
    public static final int SPLASH_TIME_OUT = 2000;
    public static final int MAX_SURVEY_DAYS = 5;
    public static final int SURVEY_PIN_LENGTH = 20;
    /**
     * Reuses CONST_1000, so the delay is 1000 and matches ONE_SECOND.
     */
    public static final int SURVEY_DIALOG_DELAY = CONST_1000;
    public static final int BATTERY_THREASHOLD_FOR_TRIP = 15;

    public static final int FIRST_TIME_CUST_AUDIT_REASON_ID = 190;

    /**
     * The f suffixes keep these literals float; without them 1.5 and 0.5 would be double and would
     * not compile as float initializers.
     */
    public static final float ONE_AND_HALF = 1.5f;
    public static final float HALF = 0.5f;

    // Left margins
    public static final int LEFT_MARGIN = 70;
    public static final int DEFAULT_LEFT_MARGIN = 10;// In dp

    // image size for report an issue
    public static final int REPORT_IMAGE_DIMEN = 80;
    public static final int COUPON_THUMBNAIL_IMAGE_DIMENSION = 100;

    // Tutorial in home
    public static final int HOME_TUT_DELAY = 500;
    public static final int HOME_TUT_LEFT_MARGIN = 40;
    public static final int HOME_TUT_LEFT_MARGIN2 = 150;
    public static final int COU_TAB2_LEFT_MARGIN = 200;

    // Keys, including the left hand mode
    public static final String LEFT_HAND_MODE_KEY = "lhsMode";
    public static final String STATUS_KEY = "status";
    public static final String COLOR_KEY = "color";
    public static final String VALUE_KEY = "value";
    public static final String GPAY_YES_TAPPED_AND_CANCELLED_KEY = "GPAY_YES_TAPPED_AND_CANCELLED";
    public static final String CUSTOMER_READY_SERVICE_STATUS_KEY = "CUSTOMER_READY_SERVICE_STATUS";
    /**
     * Unlike its neighbours, this key is not final, so any class can reassign it and every reader
     * sees the current value. It is also not a compile-time constant, so it cannot serve as a
     * switch case label.
     */
    public static String KEY_AUDIT_REASON_ID = "auditReasonId";

    /**
     * Server constants
     */
    public static final String UTF_8 = "UTF-8";
    /**
     * 60 × 1000 = 60000, the same value as WEBSERVICE_TIME_OUT and SIXTY_SECONDS; changing it
     * leaves those two untouched.
     */
    public static final int MOBILE_PAYMENT_TIMEOUT = 60 * 1000; // In milliseconds
    public static final int PORT_80 = 80;
    public static final int PORT_443 = 443;
    public static final String ITEM_MASTER_ADD_ITEM = "add_item";
    public static final String ITEM_MASTER_SHOPPING_CART = "shopping_cart";
    public static final String ITEM_MASTER_DELI_ORDER_AHEAD = "deli_order_ahead";
    /**
     * ITEM_MASTER_FIELD_ERROR_CODE and DELI_STORE_FIELD_ERROR_CODE hold the same text, errorCode,
     * as two separate fields.
     */
    public static final String ITEM_MASTER_FIELD_ERROR_CODE = "errorCode";
    public static final String ITEM_MASTER_FIELD_SHORT_DESCRIPTION = "shortDescription";
    public static final String ITEM_MASTER_FIELD_LONG_DESCRIPTION = "longDescription";
    public static final String ITEM_MASTER_FIELD_UPC = "originUPC";
    public static final String ITEM_MASTER_FIELD_IMAGE_URL = "imageURL";
    public static final String DELI_STORE_FIELD_ERROR_CODE = "errorCode";
    /**
     * 200 and 401 are the standard HTTP status codes for OK and Unauthorized.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_UNAUTHORIZED = 401;

    /**
     * Constants: Generals
     */
    public static final String INTENT_CHECKOUT_SAVINGS = "CheckoutSavings";
    public static final String INTENT_CHECKOUT_TAX = "CheckoutTax";
    public static final String INTENT_CHECKOUT_TOTAL = "CheckoutTotal";
    public static final String INTENT_CHECKOUT_AUDIT = "isAudit";
    public static final String INTENT_FORCE_CHECKOUT_AUDIT = "ForceAudit";

    /**
     * Constants: Forgot passcode
     */
    public static final String FORGOT_IDENTIFIER = "forgot.identifier";
    /**
     * The three forgot-flow identifiers are the distinct values 1, 2 and 3; a receiver can tell
     * the flows apart only while they stay distinct.
     */
    public static final int FORGOT_PASSWORD_IDENTIFIER = 1;
    public static final int FORGOT_PIN_IDENTIFIER = 2;
    public static final int FORGOT_SEC_Q_IDENTIFIER = 3;

    /**
     * Constants
     */
    public static final String ZERO_PRICE = "$0.00";
    /**
     * ZERO_PRICE, just above, is display text with a dollar sign rather than a numeric amount, so
     * parsing it as a number needs the symbol removed first.
     */
    public static final int SEC_2500 = 2500;
    public static final int SEC_5000 = 5000;
    public static final int MINUS_ONE = -1;
    /**
     * 8128 and 8129 are distinct, so code that compares a returned request code can tell the two
     * apart.
     */
    public static final int REQUEST_FROM_SCAN_SCREEN = 8128;
    public static final int REQUEST_FROM_SHOPPING_LIST = 8129;
    public static final int GOOGLE_PAY_CANCELLED_IDENTIFIER = 2004;

    /**
     * Unlike the constant fields, this value comes from a method call, so it is not copied into
     * calling classes at compile time, and a change here takes effect without recompiling them.
     */
    public static int paymentThankYouTimeout() {
        return 300000;
    }

    /*
    Payment and connection requests
     */
    public static final int PROXIMITY_CONNECT_REQ = 555;
    /**
     * These request codes (555, 1522, 1209, 2000) are distinct from each other and from 8128, 8129
     * and 2004 above.
     */
    public static final int WALLET_PIN_CONNECT_REQ = 1522;
    public static final int WALLET_PIN_CHECK_REQ = 1209;
    /**
     * 15000 ms is 15 seconds, typed long like CART_CLOSE_TIME_OUT.
     */
    public static final long WIFI_CONNECT_TIMEOUT = 15000; // In milliseconds
    public static final int WIFI_CONNECT_REQ = 2000;

    // Environments
    public final static String ENVIRONMENT_PROD = "prod";
    /**
     * Environment names are lowercase text; String.equals is case-sensitive, so a value such as
     * PROD would not match ENVIRONMENT_PROD.
     */
    public final static String ENVIRONMENT_DEV = "dev";
    public final static String ENVIRONMENT_QA = "qa";
    public final static String ENVIRONMENT_UAT = "uat";
    public final static String ENVIRONMENT_TEST = "test";
}
