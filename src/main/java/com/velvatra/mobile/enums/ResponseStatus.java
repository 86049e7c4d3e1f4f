package com.velvatra.mobile.enums;

/**
 * Enum which distinguish Status of responses.
 * <p/>
 * Valid values are set:
 * <p/>
 * Success:
 * <p/>
 * {@value #SUCCESS}
 * <p/>
 * Server Issue:
 * <p/>
 * {@value #INVALID_USER_SESSION}
 * <p/>
 * {@value #SYSTEM_NOT_AVAILABLE}
 * <p/>
 * {@value #STORE_NOT_FOUND}
 * <p/>
 * {@value #STORE_NOT_OPEN}
 * <p/>
 * {@value #MOBILE_CLIENT_UPGRADE_REQUIRED}
 * <p/>
 * {@value #INVALID_DEVICE_VERSION}
 * <p/>
 * {@value #MOBILE_NOT_AVAILABLE}
 * <p/>
 * {@value #SERVER_EXCEPTION}
 * <p/>
 * User Issue:
 * <p/>
 * {@value #INVALID_CREDENTIAL}
 * <p/>
 * {@value #CUSTOMER_NOT_LOGGED_IN}
 * <p/>
 * {@value #CUSTOMER_BLOCKED}
 * <p/>
 * {@value #CUSTOMER_NOT_ELIGIBLE}
 * <p/>
 * {@value #PIN_AUTHENTICATION_FAILED}
 * <p/>
 * {@value #PBR_BLOCKED_CUSTOMER}
 * <p/>
 * {@value #NEW_TC_STATUS}
 * <p/>
 * Trip Issue:
 * <p/>
 * {@value #TRIP_RESUMED}
 * <p/>
 * {@value #TRIP_NOT_AUTO_RESUMED}
 * <p/>
 * {@value #AUDIT_RESUMED}
 * <p/>
 * {@value #TRIP_SUSPENDED}
 * <p/>
 * {@value #TRIP_ALREADY_CHECKEDOUT}
 * <p/>
 * {@value #TRIP_ALREADY_GO}
 * <p/>
 * Failover Issue:
 * <p/>
 * {@value #FAILOVER_LOGIN_FAILURE}
 * <p/>
 * POS Available Issue:
 * <p/>
 * {@value #POS_NOT_AVAILABLE}
 * <p/>
 * Scanning Issues:
 * <p/>
 * {@value #CHECKOUT_BARCODE_REQUIRED}
 * <p/>
 * {@value #SCAN_ITEM_ERROR}
 * <p/>
 * {@value #SCAN_PAPER_COUPON}
 * <p/>
 * {@value #SCAN_EAS}
 * <p/>
 * {@value #SCAN_AT_CHECKOUT}
 * <p/>
 * {@value #SCAN_ITEM_PRICE_REQUIRED}
 * <p/>
 * {@value #SCAN_ITEM_NOT_IN_CART}
 * <p/>
 * {@value #SCAN_LOYALTY_CARD}
 * <p/>
 * {@value #SCAN_ITEM_WEIGHT_REQUIRED}
 * <p/>
 * {@value #SCAN_QUANTITY_REQUIRED}
 * <p/>
 * {@value #SCAN_ITEM_UNKNOWN_ERROR}
 * <p/>
 * {@value #SCAN_ITEM_NOT_FOUND}
 * <p/>
 * Invalid Data Error:
 * <p/>
 * {@value #INVALID_ARGUMENT_VALUE}
 * <p/>
 * {@value #DELIVISION_NOT_INTEGRATED}
 * <p/>
 * {@value #CHECKOUT_TIMED_OUT}
 * <p/>
 * {@value #TRIP_NOT_FOUND}
 * <p/>
 * {@value #TRIP_CANNOT_BE_CANCELED}
 * <p/>
 * {@value #CHECKOUT_BARCODE_WAS_SCANNED}
 * <p/>
 * {@value #TRIP_IS_INVALID_FOR_CHECKOUT}
 * <p/>
 * {@value #FORCE_POS_PUHS_STATUS_WAS_SCANNED}
 * <p/>
 * Media Issue:
 * <p/>
 * {@value #SCAN_FOR_MEDIA_IS_AVAILABLE}
 * <p/>
 * {@value #MEDIA_IS_NOT_AVAILABLE}
 * <p/>
 * {@value #MEDIA_FOR_IMPRESSION_RECORD_NOT_FOUND}
 * <p/>
 * {@value #MEDIA_VALID_UMA_MEDIA}
 * <p/>
 * {@value #DEVICE_TRIP_OUT_OF_CONTEXT}
 * <p/>
 * {@value #INVALID_STORE_SETTING}
 * <p/>
 * {@value #INVALID_TRACK_TOKEN}
 * <p/>
 * {@value #MEDIA_ID_NOT_FOUND}
 * <p/>
 * Library Issue:
 * <p/>
 * {@value #LIBRARY_NOT_LOADED}
 * <p/>
 * {@value #LIBRARY_CALL_INVALID_SEQUENCE}
 * <p/>
 * {@value #POS_UNABLE_TO_SCAN_ITEM}
 * <p/>
 * {@value #ADD_ITEM_INVALID_AMOUNT}
 * <p/>
 * Scan Engine Issues:
 * <p/>
 * {@value #SCAN_ENGINE_READY}
 * <p/>
 * {@value #SCAN_ENGINE_NOT_AVAILABLE}
 * <p/>
 * {@value #SCAN_ENGINE_DECODE_TIMEOUT}
 * <p/>
 * {@value #SCAN_ENGINE_DECODE_CANCELED}
 * <p/>
 * {@value #SCAN_ENGINE_DECODE_ERROR}
 * <p/>
 * {@value #SCAN_ENGINE_LICENSE_OBTAINED}
 * <p/>
 * {@value #SCAN_ENGINE_LICENSE_NOT_OBTAINED}
 * <p/>
 * {@value #SCAN_ENGINE_LICENSE_EXPIRED}
 * <p/>
 * Generic Issues:
 * <p/>
 * {@value #SERVER_TIMEOUT}
 * <p/>
 * {@value #SERVER_ERROR}
 * <p/>
 * {@value #FAILOVER_SUCCESS}
 * <p/>
 * {@value #FAILOVER_FAILURE}
 * <p/>
 * {@value #FAILOVER_IN_PROGRESS}
 * <p/>
 * Application Issues:
 * <p/>
 * {@value #INVALID_WEBSERVICE_IMPLEMENTATION}
 * <p/>
 * {@value #NETWORK_ISSUE}
 * <p/>
 * {@value #DOWNLOADING_FAILED}
 * <p/>
 * {@value #INVALID_WEBSERVICE_CALLER_IMPLEMENTATION}
 * <p/>
 * {@value #SESSION_TIMEOUT}
 * <p/>
 * {@value #UNKNOWN}
 * 
 */
public enum ResponseStatus {

    // Success
    SUCCESS(0, "Success"),

    // MCS SERVER ISSUES
    INVALID_USER_SESSION(10, "Invalid user session!"),
    /**
     * Codes are grouped in numeric ranges: 0 success, 10-25 and 40 server, 50-56 user, 60-65 trip,
     * 66 failover, 67 POS, 68-80 scanning.
     */
    SYSTEM_NOT_AVAILABLE(20, "System not available"),
    STORE_NOT_FOUND(21, "Store not found in Shopper system."),
    STORE_NOT_OPEN(22, "Store not open for business."),
    MOBILE_CLIENT_UPGRADE_REQUIRED(23, "Application requires update!"),
    INVALID_DEVICE_VERSION(24, "Invalid mobile device version."),
    MOBILE_NOT_AVAILABLE(25, "Mobile support is not available"),
    /**
     * SERVER_EXCEPTION has the same message as codes 999 and 1002. Compare by constant or code,
     * never by msg().
     */
    SERVER_EXCEPTION(40, "An unexpected error occurred."),

    // MCS USER ISSUES
    INVALID_CREDENTIAL(50, "Invalid customer credentials."), CUSTOMER_NOT_LOGGED_IN(51, "Customer not logged in."), CUSTOMER_BLOCKED(52,
            "PSA Is currently not available."), CUSTOMER_NOT_ELIGIBLE(53, "Customer not eligible."), PIN_AUTHENTICATION_FAILED(54,
            "Authentication failed"), PBR_BLOCKED_CUSTOMER(55, "PBR blocked customer"), NEW_TC_STATUS(56,
            "Customer received new TC or Profile may not be completed."),

    // MCS TRIP ISSUES
    TRIP_RESUMED(60, "Trip resumed."), TRIP_NOT_AUTO_RESUMED(61, "Trip not automatically resumed."), AUDIT_RESUMED(62,
            "Trip resumed from audit."), TRIP_SUSPENDED(63, "Please go to a checkout lane to continue your trip."), TRIP_ALREADY_CHECKEDOUT(
            64, "Trip has already been completed at a checkout lane."), TRIP_ALREADY_GO(65, "Trip not automatically resumed."),

    // FAIL OVER ISSUE
    FAILOVER_LOGIN_FAILURE(66, "Error occured while performing failover"),

    // POS AVAILABLE ISSUE
    POS_NOT_AVAILABLE(67, "POS Unavailable"),

    // SCANNING ISSUES
    CHECKOUT_BARCODE_REQUIRED(68, "Trip checkout barcode required"),
    SCAN_ITEM_ERROR(70, "Scan item error."),
    SCAN_PAPER_COUPON(71, "Scan Paper Coupon."),
    SCAN_EAS(72, "Scan EAS"),
    SCAN_AT_CHECKOUT(73, "Scan at Checkout"),
    SCAN_ITEM_PRICE_REQUIRED(74, "Scan item price required."),
    SCAN_ITEM_NOT_IN_CART(75, "Scan item not in cart."),
    SCAN_LOYALTY_CARD(76, "Scan loyalty card."),
    SCAN_ITEM_WEIGHT_REQUIRED(77, "Scan item weight required."),
    SCAN_QUANTITY_REQUIRED(78, "Scan quantity required."),
    SCAN_ITEM_UNKNOWN_ERROR(79, "Scan item unknown error."),
    SCAN_ITEM_NOT_FOUND(80, "Scan item not found."),

    // INVALID DATA ERRORS
    INVALID_ARGUMENT_VALUE(81, "Invalid web service request argument value."),
    /**
     * 81-88 are invalid data errors. Media issues follow at 89-95 and 99.
     */
    DELIVISION_NOT_INTEGRATED(82, "Deli vision not integrated."),
    CHECKOUT_TIMED_OUT(83, "Checkout timed out."),
    TRIP_NOT_FOUND(84, "Trip not found."),
    TRIP_CANNOT_BE_CANCELED(85, "Trip cannot be canceled."),
    CHECKOUT_BARCODE_WAS_SCANNED(86, "A checkout barcode was scanned."),
    TRIP_IS_INVALID_FOR_CHECKOUT(87, "Trip status is not valid for checkout."),
    FORCE_POS_PUHS_STATUS_WAS_SCANNED(88, "The QA Option: Force POS push Status was scanned."),

    // MEDIA ISSUES
    SCAN_FOR_MEDIA_IS_AVAILABLE(89, "Scan for media is available."),
    MEDIA_IS_NOT_AVAILABLE(90, "Media is not available."),
    MEDIA_FOR_IMPRESSION_RECORD_NOT_FOUND(91, "Media for impression recording, not found."),
    MEDIA_VALID_UMA_MEDIA(92, "Media for UMA Action recording, not valid UMA media."),
    DEVICE_TRIP_OUT_OF_CONTEXT(93, "Multiple Users!"),
    INVALID_STORE_SETTING(94, "Invalid store setting, minimum device version."),
    INVALID_TRACK_TOKEN(95, "Track token passed to the server is invalid"),
    /**
     * Codes 96-98 are not defined, so fromCode(96) returns UNKNOWN.
     */
    MEDIA_ID_NOT_FOUND(99, "Media id not found. Cannot perform the requested action"),

    // LIBRARY ISSUES
    LIBRARY_NOT_LOADED(100, "Library Not Loaded."),
    /**
     * 100 and 101 are set locally by Utilities when the library is not loaded or a call comes out
     * of sequence.
     */
    LIBRARY_CALL_INVALID_SEQUENCE(101, "Library call made out of sequence."),
    POS_UNABLE_TO_SCAN_ITEM(107, "POS unable to scan this item"),
    ADD_ITEM_INVALID_AMOUNT(120, "Add Item amount value is invalid"),

    // SCAN ENGINE ISSUES
    SCAN_ENGINE_READY(200, "Scan Engine Ready for Use"),
    /**
     * Scan engine codes: 200-204 cover the decode lifecycle and 210-212 the license state.
     */
    SCAN_ENGINE_NOT_AVAILABLE(201, "Scan Engine Error Loading or Initializing"),
    SCAN_ENGINE_DECODE_TIMEOUT(202, "Scan Engine Decode Timeout"),
    SCAN_ENGINE_DECODE_CANCELED(203, "Scan EngineDecode Canceled"),
    SCAN_ENGINE_DECODE_ERROR(204, "Scan Engine Decode Error"),
    SCAN_ENGINE_LICENSE_OBTAINED(210, "Scan Engine License Obtained"),
    SCAN_ENGINE_LICENSE_NOT_OBTAINED(211, "Scan Engine License Not Obtained"),
    SCAN_ENGINE_LICENSE_EXPIRED(212, "Scan Engine License Expired"),

    // GENERIC ISSUES
    SERVER_TIMEOUT(230, "Server time out"),
    /**
     * Generic codes 230-234; 232-234 report failover progress, separate from
     * FAILOVER_LOGIN_FAILURE (66).
     */
    SERVER_ERROR(231, "Server error"),
    FAILOVER_SUCCESS(232, "Failover is a success"),
    FAILOVER_FAILURE(233, "Failover is a failure"),
    FAILOVER_IN_PROGRESS(234, "Failover is in progress"),

    // APPLICATION ISSUES
    INVALID_WEBSERVICE_IMPLEMENTATION(999, "An unexpected error occurred."),
    /**
     * Codes from 999 up are raised on the application side.
     */
    NETWORK_ISSUE(1000, "Network connection is unreachable."),
    DOWNLOADING_FAILED(1001, "Content loading failed."),
    INVALID_WEBSERVICE_CALLER_IMPLEMENTATION(1002, "An unexpected error occurred."),
    SESSION_TIMEOUT(1003, "Session Timeout!"),
    /**
     * UNKNOWN (-1) is what fromCode returns for any code not listed, so it never returns null.
     */
    UNKNOWN(-1, "unknown status code");

    ResponseStatus(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search over values(). Codes must stay unique, or the first declared constant wins.
     */
    public static ResponseStatus fromCode(final int code) {
        // go throught all possible values of enum and checks corresponding code
        for (final ResponseStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public int code() {
        return code;
    }

    /**
     * The message text is not unique (see SERVER_EXCEPTION), so it is not usable as a key.
     */
    public String msg() {
        return message;
    }

    private final int code;
    private final String message;

}
