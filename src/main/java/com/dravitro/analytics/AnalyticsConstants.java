/*
 * Declares one flat set of public constants and nothing else: no methods, no instance state, and
 * no order in which anything must be called. Most are Title Case screen labels ending in "
 * Screen", a few are integer timeouts, and the rest are snake_case or camelCase strings grouped by
 * feature under line comments. Their identifiers sort them into events, attributes, keys and
 * values. Every initializer is a literal, so each field is a compile-time constant that readers
 * use directly. A few pairs share the same text, and a few identifiers don't match the words in
 * their values.
 */
package com.dravitro.analytics;

/**
 * Every member is public static final and initialized from a literal, so Java treats each as a
 * compile-time constant and copies its value into every class that reads it. A changed value
 * therefore reaches those classes only when they are recompiled too. Since all values are Strings
 * or ints compared as text or numbers, two constants with equal text are indistinguishable to any
 * code that receives only the value.
 */
public class AnalyticsConstants {

    //Screen names and values

    public static final String SCREEN_AGE_RESTRICTED = "Age Restricted Screen";
    /**
     * Screen values use spaced Title Case ending in " Screen", unlike the lower-case keys further
     * down. Any exact string comparison on them depends on each space and capital, so "App Card
     * Scan Screen" and "App card scan Screen" would count as different labels.
     */
    public static final String SCREEN_APP_CARD_NUMBER_RETRIEVED = "App Card Number Retrieved Screen";
    public static final String SCREEN_APP_CARD_SCAN = "App Card Scan Screen";
    public static final String SCREEN_APP_LOGIN = "App Login Screen";
    public static final String SCREEN_APP_REGISTRATION = "App Registration Screen";
    public static final String SCREEN_APP_TERMS = "App Terms Screen";
    /**
     * The three app tutorial values differ only in the digit before " Screen", so a reader that
     * sorts or splits on that digit gets pages 1, 2 and 3 in order.
     */
    public static final String SCREEN_APP_TUTORIAL_1 = "App Tutorial 1 Screen";
    public static final String SCREEN_APP_TUTORIAL_2 = "App Tutorial 2 Screen";
    public static final String SCREEN_APP_TUTORIAL_3 = "App Tutorial 3 Screen";

    /**
     * The identifier says CARD, but the value names an online account availability screen; any
     * code matching on text sees the "Online Account" wording, not the identifier.
     */
    public static final String SCREEN_CARD_AVAILABILITY = "Online Account Availability Screen";



    /**
     * These five checkout screen values all begin with "Checkout ", so a prefix match on that word
     * selects exactly this group among the screen labels.
     */
    public static final String SCREEN_CHECKOUT_AUDIT = "Checkout Audit Screen";
    public static final String SCREEN_CHECKOUT_BARCODE = "Checkout Barcode Screen";
    public static final String SCREEN_CHECKOUT_BUTTON_CLICK = "Checkout Button Click Screen";
    public static final String SCREEN_CHECKOUT_NEW_AUDIT = "Checkout New Audit Screen";
    public static final String SCREEN_CHECKOUT_THANK_YOU = "Checkout Thank You Screen";
    /**
     * The coupons login, privacy policy and terms values begin with plural "Coupons ", while the
     * detail and list values just below begin with singular "Coupon ", so one prefix match won't
     * catch both.
     */
    public static final String SCREEN_COUPONS_LOGIN = "Coupons Login Screen";
    public static final String SCREEN_COUPONS_PRIVACY_POLICY = "Coupons Privacy Policy Screen";
    public static final String SCREEN_COUPONS_TERMS_OF_USE = "Coupons Terms Of Use Screen";
    public static final String SCREEN_COUPON_DETAILS = "Coupon Detail Screen";
    public static final String SCREEN_COUPON_LIST = "Coupon List Screen";
    /**
     * The identifier ends in 1, but the value "Coupons Tutorial Screen" carries no digit; the
     * other coupon tutorial values put their topic word, Add, List, Info or Loaded, before
     * "Tutorial".
     */
    public static final String SCREEN_COUPON_TUTORIAL1 = "Coupons Tutorial Screen";
    public static final String SCREEN_COUPON_TUTORIAL_ADD = "Coupons Add Tutorial Screen";
    public static final String SCREEN_COUPON_TUTORIAL_COUPONS = "Coupons List Tutorial Screen";
    public static final String SCREEN_COUPON_TUTORIAL_INFO = "Coupons Info Tutorial Screen";
    public static final String SCREEN_COUPON_TUTORIAL_LOADED = "Coupons Loaded Tutorial Screen";
    /**
     * The value keeps a lower-case "cart" inside otherwise Title Case text, so exact comparisons
     * must use it as written.
     */
    public static final String SCREEN_EMPTY_CART = "Empty cart Screen";
    public static final String SCREEN_HOME_BANNER = "Home Banner Screen";
    public static final String SCREEN_HOME_CHECKOUT_TUTORIAL = "Home Checkout Tutorial Screen";
    public static final String SCREEN_HOME_COUPONS_TUTORIAL = "Home Coupons Tutorial Screen";
    /**
     * Though declared among the HOME_ screen constants, this value has no "Home" prefix, so a
     * prefix match on "Home " skips it.
     */
    public static final String SCREEN_HOME_ITEM_DETAILS_TUTORIAL = "Item Details Tutorial Screen";
    public static final String SCREEN_HOME_MENU_TUTORIAL = "Home Menu Tutorial Screen";
    public static final String SCREEN_HOME_PRICE_CHECK_TUTORIAL = "Home Price Check Tutorial Screen";
    /**
     * The unnumbered produce tutorial value sits beside three numbered ones that differ only in
     * the digit 1, 2 or 3 before " Screen".
     */
    public static final String SCREEN_HOME_PRODUCE_TUTORIAL = "Home Produce Tutorial Screen";
    public static final String SCREEN_HOME_PRODUCE_TUTORIAL_1 = "Home Produce Tutorial 1 Screen";
    public static final String SCREEN_HOME_PRODUCE_TUTORIAL_2 = "Home Produce Tutorial 2 Screen";
    public static final String SCREEN_HOME_PRODUCE_TUTORIAL_3 = "Home Produce Tutorial 3 Screen";
    public static final String SCREEN_HOME_SCAN_TUTORIAL = "Home Scan Tutorial Screen";
    public static final String SCREEN_HOME_SHOPPING_CART_TUTORIAL = "Home Shopping Cart Tutorial Screen";
    public static final String SCREEN_HOME_TUTORIAL = "Home Tutorial Screen";
    public static final String SCREEN_HOME_WIFI_TUTORIAL = "Home Wifi Tutorial Screen";
    /**
     * Like the produce group, the wifi tutorial has one unnumbered value and numbered ones, here
     * only 1 and 2.
     */
    public static final String SCREEN_HOME_WIFI_TUTORIAL_1 = "Home Wifi Tutorial 1 Screen";
    public static final String SCREEN_HOME_WIFI_TUTORIAL_2 = "Home Wifi Tutorial 2 Screen";

    public static final String SCREEN_ITEM_SCAN_TUTORIAL = "Item Scan Tutorial Screen";
    /**
     * The two lane values differ only in the single letter A or B, which is the part a reader must
     * inspect to tell them apart.
     */
    public static final String SCREEN_LANE_A = "Proceed To Lane A Screen";
    public static final String SCREEN_LANE_B = "Proceed To Lane B Screen";
    public static final String SCREEN_LOADED_COUPON_LIST = "Loaded Coupon List Screen";

    public static final String SCREEN_MENU_ABOUT = "Menu About Screen";
    public static final String SCREEN_MENU_CONTACTS = "Menu Contact Screen";
    /**
     * The identifier sits in the MENU_ group, but its value has no "Menu" word, unlike the about,
     * contact, survey and terms values beside it.
     */
    public static final String SCREEN_MENU_LOYALTY_CARD = "Loyalty Card Screen";
    public static final String SCREEN_MENU_SURVEY = "Menu Survey Screen";
    public static final String SCREEN_MENU_TERMS = "Menu Terms Screen";

    /**
     * The three mobile payment values share the prefix "Mobile Payment "; the thank-you identifier
     * drops PAYMENT, but its value keeps it.
     */
    public static final String SCREEN_MOBILE_PAYMENT_FAIL = "Mobile Payment Failure Screen";
    public static final String SCREEN_MOBILE_PAYMENT_PLEASE_WAIT = "Mobile Payment Please Wait Screen";
    public static final String SCREEN_MOBILE_THANKYOU = "Mobile Payment Thank You Screen";

    public static final String SCREEN_PRICE_CHECK_SCAN_TUTORIAL = "Price Check Scan Tutorial Screen";
    /**
     * Set aside, splash and customer service values follow the same Title Case and " Screen"
     * ending as the rest of this group.
     */
    public static final String SCREEN_SET_ASIDE = "Set Aside Item Screen";
    public static final String SCREEN_SPLASH = "Splash Screen";
    public static final String SCREEN_VISIT_CUSTOMER_SERVICE = "Visit Customer Service Screen";

    /**
     * Every wallet screen value starts with "Wallet ", so that prefix separates the wallet screens
     * from the others.
     */
    public static final String SCREEN_WALLET_ADD_PAYMENT_METHODS = "Wallet Add Payment Methods Screen";

    public static final String SCREEN_WALLET_CONFIRM_PIN = "Wallet Confirm Pin Screen";
    public static final String SCREEN_WALLET_CREATE_PIN = "Wallet Create Pin Screen";
    /**
     * The identifier shortens SEC, while the value spells out "Security Questions" in full.
     */
    public static final String SCREEN_WALLET_CREATE_SEC_QUESTIONS = "Wallet Create Security Questions Screen";

    public static final String SCREEN_WALLET_CREATE_USER_INFO = "Wallet Create User Info Screen";
    public static final String SCREEN_WALLET_FORGOT_PASSWORD = "Wallet Forgot Password Screen";
    /**
     * Each forgot flow, password, pin and security questions, has a base screen value and a twin
     * that adds " Email Sent" before " Screen", three pairs in all.
     */
    public static final String SCREEN_WALLET_FORGOT_PASSWORD_EMAIL_SENT = "Wallet Forgot Password Email Sent Screen";
    public static final String SCREEN_WALLET_FORGOT_PIN = "Wallet Forgot Pin Screen";
    public static final String SCREEN_WALLET_FORGOT_PIN_EMAIL_SENT = "Wallet Forgot Pin Email Sent Screen";
    public static final String SCREEN_WALLET_FORGOT_SECURITY_QUESTIONS = "Wallet Forgot Security Questions Screen";
    public static final String SCREEN_WALLET_FORGOT_SECURITY_QUESTIONS_EMAIL_SENT = "Wallet Forgot Security Questions Email Sent Screen";
    /**
     * The three login values differ only in the credential named, email and password, pin, or
     * security questions.
     */
    public static final String SCREEN_WALLET_LOGIN_EMAIL_PASSWORD = "Wallet Login Email Password Screen";
    public static final String SCREEN_WALLET_LOGIN_PIN = "Wallet Login Pin Screen";
    public static final String SCREEN_WALLET_LOGIN_SECURITY_QUESTIONS = "Wallet Login Security Questions Screen";
    public static final String SCREEN_WALLET_SETUP = "Wallet Setup Screen";
    public static final String SCREEN_WALLET_TRANSACTION_HISTORY = "Wallet Transaction History Screen";

    /**
     * The three timeouts share one unspecified unit and rise in order: normal is ten times
     * immediate, 100 to 1000, and long is twice normal, 1000 to 2000.
     */
    public static final int SCREEN_IMMEDIATE_TIMEOUT = 100;
    /**
     * Swapping which constant a caller uses changes the wait tenfold or twofold, as the ratios
     * above show.
     */
    public static final int SCREEN_NORMAL_TIMEOUT = 1000;
    /**
     * As an int constant this value is also inlined into its readers, so a change here needs those
     * readers recompiled.
     */
    public static final int SCREEN_LONG_TIMEOUT = 2000;




    //Custom Attributes

    //Tutorial Page
    public static final String TUT_PAGE_VIEWED = "page_viewed";
    /**
     * Unlike the tutorial page-viewed value beside it, this value carries no tutorial or page
     * word, just "get_started".
     */
    public static final String TUT_PAGE_STARTED = "get_started";

    //Payment Wallet
    public static final String VAL_WALLET_SET_UP = "wallet_set_up";
    /**
     * This identifier has no VAL_ prefix, unlike its neighbours, though its value follows the same
     * wallet_login_ pattern.
     */
    public static final String WALLET_LOGIN_SKIP_ALERT = "wallet_login_skip_alert";
    public static final String VAL_WALLET_LOGIN_PIN = "wallet_login_pin";
    public static final String VAL_WALLET_LOGIN_EXPIRED = "wallet_login_expired";
    /**
     * The attribute key and both of its values below embed their role in the text itself: "key_"
     * starts the key, and "val_" starts the skip and cancel values.
     */
    public static final String ATTR_KEY_LOGIN_SKIP_ALERT_SKIP = "key_wallet_login_skip_btn";
    /**
     * The skip and cancel values differ in their middle word, skip versus cancel, after the shared
     * wallet_login_ stem.
     */
    public static final String VAL_LOGIN_SKIP_ALERT_SKIP = "val_wallet_login_skip_btn";
    public static final String VAL_LOGIN_SKIP_ALERT_CANCEL = "val_wallet_login_cancel_btn";
    public static final String VAL_WALLET_LOGIN_SCREEN = "wallet_login_pwd_screen";
    /**
     * Both session-expired values end in "_session_expired"; they differ only in which screen,
     * transaction history or login, comes first.
     */
    public static final String VAL_WALLET_TRN_HISTORY_SCREEN_SESSION_EXPIRED = "wallet_trn_history_screen_session_expired";
    public static final String VAL_WALLET_LOGIN_SCREEN_SESSION_EXPIRED = "wallet_login_screen_session_expired";

    //Checkout
    public static final String EVENT_CHECKOUT = "checkout";
    /**
     * Most values in this checkout group begin with "checkout_traditional", so a prefix test on it
     * selects all of them but the wallet alert and the base "checkout".
     */
    public static final String CHECKOUT_TRADITIONAL = "checkout_traditional";
    public static final String CHECKOUT_OPEN = "checkout_traditional_open";
    /**
     * Server, wifi and timeout errors each append their own suffix to checkout_traditional_, with
     * the timeout one ending "_server_timeout_error".
     */
    public static final String CHECKOUT_CALL_BACK_SERVER_ERROR = "checkout_traditional_server_error";
    public static final String CHECKOUT_CALL_BACK_WIFI_ERROR = "checkout_traditional_wifi_error";
    public static final String CHECKOUT_TRADITIONAL_ERROR = "checkout_traditional_error";
    /**
     * This is the one value in the group that starts with "wallet_" rather than "checkout_".
     */
    public static final String WALLET_TRADITIONAL_CHECKOUT_ALERT = "wallet_traditional_checkout_alert";
    public static final String CHECKOUT_TRADITIONAL_SERVER_TIMEOUT_ERROR = "checkout_traditional_server_timeout_error";

    //Event
    public static final String EVENT_RETAIN_SHOPPING_CART_SUCCESS = "get_shopping_cart_success";
    /**
     * The identifiers say RETAIN, but both values begin with "get_shopping_cart_", ending in
     * success or failure.
     */
    public static final String EVENT_RETAIN_SHOPPING_CART_FAILURE = "get_shopping_cart_failure";
    /**
     * The value begins "cart_has_", as does the age-restricted value below, rather than the
     * event's identifier words.
     */
    public static final String EVENT_SET_ASIDE_ITEMS = "cart_has_set_aside_items";

    public static final String EVENT_ADD_ITEM_RESPONSE = "add_item_response";
    public static final String EVENT_REMOVE_ITEM_RESPONSE = "remove_item_response";
    /**
     * The value spells "restricted" in full and, unlike the identifier, has no "aside" word.
     */
    public static final String EVENT_AGE_RESTRCTD_ASIDE_ITEMS = "cart_has_age_restricted_items";
    public static final String EVENT_WALLET_NOT_REGISTERED = "wallet_not_registered";
    public static final String EVENT_WALLET_PAY_AT_REGISTER = "wallet_pay_at_register";
    /**
     * The three location permission values share the prefix "location_permission_" and end in
     * denied, granted or popup.
     */
    public static final String EVENT_LOCATION_PERMISSION_DENIED = "location_permission_denied";
    public static final String EVENT_LOCATION_PERMISSION_GRANTED = "location_permission_granted";
    public static final String EVENT_LOCATION_PERMISSION_POPUP = "location_permission_popup";
    public static final String EVENT_OS_LESS_THAN_L = "os_less_than_lollipop";
    /**
     * The two battery values differ only in the "_alert" suffix on the second.
     */
    public static final String EVENT_LOW_BATTERY_WARNING = "low_battery";
    public static final String EVENT_LOW_BATTERY_WARNING_ALERT = "low_battery_alert";
    public static final String EVENT_CAMERA_SETTINGS_OPEN = "camera_settings_open";
    public static final String EVENT_TRIP_TIMEDOUT_ALERT = "trip_timed_out_alert";
    public static final String EVENT_WALLET_PAYMENT_CARDS = "wallet_payment_cards";
    /**
     * The identifiers say available and unavailable, but the values use a status form,
     * "pc_status_on" and "pc_status_off".
     */
    public static final String EVENT_PC_AVAILABLE = "pc_status_on";
    public static final String EVENT_PC_UNAVAILABLE = "pc_status_off";
    public static final String EVENT_PC_ITEM_FETCH_FAILURE = "pc_item_fetch_failure";
    public static final String EVENT_PC_STATUS_SERVICE_FAILURE = "pc_status_service_failure";
    /**
     * The three item master webservice values share a stem and end in fail, success or response.
     */
    public static final String EVENT_ITEM_MASTER_WEBSERVICE_FAIL = "item_master_webservice_fail";
    public static final String EVENT_ITEM_MASTER_WEBSERVICE_SUCCESS = "item_master_webservice_success";
    public static final String EVENT_ITEM_MASTER_WEBSERVICE_RESPONSE = "item_master_webservice_response";
    /**
     * The identifier mentions start trip and pop up, but the value is only "grace_period_alert".
     */
    public static final String EVENT_START_TRIP_GRACE_PERIOD_POP_UP = "grace_period_alert";
    public static final String EVENT_PAYMENT_OFF = "payment_off";
    public static final String EVENT_PC_SERVICE_FAILURE = "pc_service_failure";
    public static final String EVENT_PC_DETAILS_DIALOG_OPEN = "pc_details_dialog_open";
    public static final String EVENT_PC_DETAILS_DIALOG_CANCEL_BTN = "pc_details_dialog_cancel_btn";
    public static final String EVENT_PC_DETAILS_DIALOG_ADD_BTN = "pc_details_dialog_add_btn";
    /**
     * This value, like the three item master values above, starts with "item_master_".
     */
    public static final String EVENT_ITEM_MASTER_NO_IMAGE_ITEM = "item_master_no_image_item";

    //Start Trip
    public static final String EVENT_SERVICE_FAILURE = "trip_service_failure";
    /**
     * Most start trip values share the prefix "start_trip_"; the service failure value just above
     * uses "trip_service_failure" instead.
     */
    public static final String EVENT_START_TRIP_ADD_TO_CART_AFTER_PC = "start_trip_add_to_cart_after_pc";
    public static final String EVENT_START_TRIP_APP_UPGRADE_REQ_ERROR = "start_trip_app_upgrade_req_error";
    public static final String EVENT_START_TRIP_AUDIT_RESUMED = "start_trip_audit_resumed";
    /**
     * The value shortens "required" to "req", so matches must use the short form.
     */
    public static final String EVENT_START_TRIP_CHECKOUT_BARCODE_REQUIRED = "start_trip_checkout_barcode_req";
    public static final String EVENT_START_TRIP_CUSTOMER_BLOCKED = "start_trip_customer_blocked";
    public static final String EVENT_START_TRIP_FAILURE = "start_trip_failure";
    /**
     * The identifier ends in CARD_NUMBER_ERROR, while the value ends in "invalid_card_error" with
     * no "number".
     */
    public static final String EVENT_START_TRIP_INVALID_CARD_NUMBER_ERROR = "start_trip_invalid_card_error";
    public static final String EVENT_START_TRIP_INVALID_USER_SESSION_ERROR = "start_trip_invalid_user_session_error";
    public static final String EVENT_START_TRIP_MULTIPLE_USERS_ERROR = "start_trip_multiple_users_error";
    public static final String EVENT_START_TRIP_PBR_BLOCKED = "start_trip_pbr_blocked";
    public static final String EVENT_START_TRIP_RESPONSE = "start_trip_response";
    /**
     * Resume, resume click and resume cart all extend "start_trip_resume", so a prefix match on it
     * also catches the start-new click value below.
     */
    public static final String EVENT_START_TRIP_RESUMED = "start_trip_resume";
    public static final String EVENT_START_TRIP_RESUME_BTN_CLICK = "start_trip_resume_click";
    public static final String EVENT_START_TRIP_RESUME_CART = "start_trip_resume_cart";
    public static final String EVENT_START_TRIP_SCANNER_OPEN = "start_trip_scanner_open";
    public static final String EVENT_START_TRIP_SERVER_ERROR = "start_trip_server_error";
    /**
     * The start-new identifier maps to a value nested under resume,
     * "start_trip_resume_start_new_click".
     */
    public static final String EVENT_START_TRIP_START_NEW_BTN_CLICK = "start_trip_resume_start_new_click";
    public static final String EVENT_START_TRIP_STORE_HOURS_ERROR = "start_trip_store_hours_error";
    public static final String EVENT_START_TRIP_SUCCESS = "start_trip_success";
    public static final String EVENT_START_TRIP_SUSPENDED = "start_trip_suspended";

    //Quick Actions
    public static final String EVENT_QUICK_ACTION = "quick_action";
    /**
     * The quick action values use the short prefix "qa_", distinct from the base "quick_action"
     * value above.
     */
    public static final String EVENT_QUICK_ACTION_LOYALTY_CARD = "qa_loyalty_card";
    public static final String EVENT_QUICK_ACTION_NO_ACTION = "qa_no_action";
    public static final String EVENT_QUICK_ACTION_START_TRIP = "qa_start_trip";
    /**
     * The TR in the identifier appears as "transaction" in the value.
     */
    public static final String EVENT_QUICK_ACTION_TR_HISTORY = "qa_transaction_history";

    //PBE Registration
    public static final String EVENT_PBE_REG = "pbe_reg";
    /**
     * Registration outcomes append "_fail", "_started" and "_success" to "pbe_reg", which is
     * itself the base value above.
     */
    public static final String EVENT_PBE_REG_FAILED = "pbe_reg_fail";
    public static final String EVENT_PBE_REG_STARTED = "pbe_reg_started";
    public static final String EVENT_PBE_REG_SUCCESS = "pbe_reg_success";

    //Internet Connection Alerts
    public static final String INTERNET_CONNECTION_ALERT = "internet_connection_alert";
    /**
     * The in-store alert value names wifi, which its identifier does not.
     */
    public static final String INTERNET_INSTORE_ALERT = "instore_wifi_connection_alert";

    //New TC
    public static final String EVENT_NEW_TC = "New_TC";
    /**
     * Unlike the group's base value, which keeps capitals in "New_TC", these two tap values are
     * lower case and differ only by the "not_" before "send".
     */
    public static final String EVENT_NEW_TC_SEND_EMAIL_TAP = "new_tc_send_email_tap";
    public static final String EVENT_NEW_TC_NOT_SEND_EMAIL_TAP = "new_tc_not_send_email_tap";

    //App Registration
    public static final String APP_REGISTRATION_TUTORIAL = "app_registration_tutorial";
    /**
     * App registration profile calls follow the triple pattern used across this file: success,
     * fail, and a fail_response value that ends in "_response".
     */
    public static final String APP_REGISTRATION_PROFILE_CALL_FAIL = "app_registration_profile_call_fail";
    public static final String APP_REGISTRATION_PROFILE_CALL_FAIL_RESPONSE = "app_registration_profile_call_fail_response";
    public static final String APP_REGISTRATION_PROFILE_CALL_SUCCESS = "app_registration_profile_call_success";

    //Wallet
    public static final String SCANNED_BARCODE_DETAILS = "scanned_barcode_details";
    /**
     * The attribute value "pay_at_register" is a substring of the event value
     * "wallet_alert_pay_at_register" below and of the "wallet_pay_at_register" event higher up.
     */
    public static final String ATTR_PAY_AT_REGISTER = "pay_at_register";
    public static final String EVENT_WALLET_ALERT_PAY_AT_REGISTER = "wallet_alert_pay_at_register";
    /**
     * The value puts words in another order than the identifier, "payment_methods_not_support".
     */
    public static final String NO_PAYMENT_METHOD_SUPPORT = "payment_methods_not_support";
    public static final String CARD_SCREEN_CONTINUE_BTN = "cards_screen_continue_btn";

    //Coupons TC
    public static final String COUPONS_TC = "coupons_tc";
    /**
     * The agree value doesn't start with "coupons_", though it sits under the coupons terms group.
     */
    public static final String TERMS_AND_CONDITIONS_AGREE = "terms_and_conditions_agree";

    /**
     * The base item master value and its two type values, cart and add_item, all start with
     * "item_master".
     */
    public static final String EVENT_ITEM_MASTER = "item_master";
    public static final String EVENT_ITEM_MASTER_TYPE_CART = "item_master_type_cart";
    public static final String EVENT_ITEM_MASTER_TYPE_ADD_ITEM = "item_master_type_add_item";
    /**
     * Edit and credential are bare single-word values with no feature prefix.
     */
    public static final String EVENT_EDIT = "edit";
    public static final String EVENT_CREDENTIAL = "credential";
    /**
     * The logout base, its two buttons and its alert all begin with "logout".
     */
    public static final String LOGOUT = "logout";
    public static final String LOGOUT_CANCEL_BTN = "logout_cancel_btn";
    public static final String LOGOUT_YES_BTN ="logout_yes_btn";
    public static final String LOGOUT_ALERT = "logout_alert";
    /**
     * Profile open and close differ only in the last word after "wallet_profile_".
     */
    public static final String EVENT_WALLET_PROFILE_OPEN = "wallet_profile_open";
    public static final String EVENT_WALLET_PROFILE_CLOSE = "wallet_profile_close";
    /**
     * Every delete-account value starts with "wallet_profile_delete_", so that prefix selects the
     * whole delete flow, including its alerts, views, response and outcomes.
     */
    public static final String EVENT_WALLET_PROFILE_DELETE_ACCOUNT_BUTTON_TAP = "wallet_profile_delete_account_button_tap";
    public static final String EVENT_WALLET_PROFILE_DELETE_ACCOUNT_LOCKED_ALERT = "wallet_profile_delete_account_locked_alert";
    public static final String EVENT_WALLET_PROFILE_DELETE_INCORRECT_PASSWORD_ALERT = "wallet_profile_delete_incorrect_password_alert";
    public static final String EVENT_WALLET_PROFILE_DELETE_PASSWORD_ATTEMPT_REACHED_ALERT = "wallet_profile_delete_password_attempt_reached_alert";
    public static final String EVENT_WALLET_PROFILE_DELETE_ERROR_DELETING_ALERT = "wallet_profile_delete_error_deleting_alert";
    /**
     * The password view and the email view each have three values: the view itself, a "_cancel"
     * one and a "_delete" one.
     */
    public static final String EVENT_WALLET_PROFILE_DELETE_PASSWORD_VIEW = "wallet_profile_delete_password_view";
    public static final String EVENT_WALLET_PROFILE_DELETE_PASSWORD_VIEW_CANCEL = "wallet_profile_delete_password_view_cancel";
    public static final String EVENT_WALLET_PROFILE_DELETE_PASSWORD_VIEW_DELETE = "wallet_profile_delete_password_view_delete";
    public static final String EVENT_WALLET_PROFILE_DELETE_EMAIL_VIEW = "wallet_profile_delete_email_view";
    public static final String EVENT_WALLET_PROFILE_DELETE_EMAIL_VIEW_CANCEL = "wallet_profile_delete_email_view_cancel";
    public static final String EVENT_WALLET_PROFILE_DELETE_EMAIL_VIEW_DELETE = "wallet_profile_delete_email_view_delete";
    /**
     * The delete outcome values end in response, fail or success after the shared prefix.
     */
    public static final String EVENT_WALLET_PROFILE_DELETE_RESPONSE = "wallet_profile_delete_response";
    public static final String EVENT_WALLET_PROFILE_DELETE_FAIL = "wallet_profile_delete_fail";
    public static final String EVENT_WALLET_PROFILE_DELETE_SUCCESS = "wallet_profile_delete_success";

    //CheckoutAudit
    public static final String CHECKOUT_TR_STATUS_AUDIT = "checkout_traditional_status_audit";
    /**
     * The status values share the prefix "checkout_traditional_status_" and end in audit,
     * initiated, error, checkout_error, new_audit or complete.
     */
    public static final String CHECKOUT_TR_STATUS_INTITIATED = "checkout_traditional_status_initiated";
    public static final String CHECKOUT_TR_STATUS_ERROR = "checkout_traditional_status_error";
    public static final String CHECKOUT_TR_STATUS_CHECKOUT_ERROR = "checkout_traditional_status_checkout_error";
    public static final String CHECKOUT_TR_STATUS_NEW_AUDIT = "checkout_traditional_status_new_audit";
    public static final String CHECKOUT_TR_STATUS_COMPLETE = "checkout_traditional_status_complete";
    /**
     * The done-click value drops the "status" word present in the neighbouring values.
     */
    public static final String CHECKOUT_TR_DONE_CLICKED = "checkout_traditional_done_clicked";

    /**
     * The mobile payment timeout value lacks "status", while the taking-long, almost-done and
     * timed-out values below include it.
     */
    public static final String CHECKOUT_TR_MOBILE_PAYMENT_TIMEDOUT= "checkout_traditional_mobile_payment_timed_out";
    public static final String CHECKOUT_TR_TAKING_LONG_TIME= "checkout_traditional_status_taking_long_time";
    public static final String CHECKOUT_TR_STATUS_ALMOST_DONE= "checkout_traditional_status_almost_done";
    public static final String CHECKOUT_TR_STATUS_TIMED_OUT= "checkout_traditional_status_timed_out";

    //PayAtRegister
    public static final String WALLET_MOBILE_PAYMENT_SCREEN = "mobile_payment_screen";

    //CouponsList
    public static final String COUPONS_SCREEN_OPEN = "coupon_screen_open";
    /**
     * The screen-open and not-available values use singular "coupon_", while the sign-in values
     * from here down use plural "coupons_".
     */
    public static final String COUPONS_NOT_AVAILABLE = "coupon_not_available";
    public static final String COUPONS_NOT_SIGNED_IN = "coupons_not_signed_in";
    public static final String COUPONS_SESSION_EXPIRED = "coupons_session_expired";
    public static final String COUPONS_LOGIN_BTN_CLICK = "coupons_login_btn_click";
    public static final String COUPONS_SIGN_IN_CLICK = "coupons_sign_in_button_click";
    public static final String COUPONS_SIGN_IN_CANCEL_CLICK = "coupons_sign_in_cancel_button_click";
    /**
     * The tab values "coupon_exclusive_tab" and "coupon_loaded_tab" differ from the shorter keys
     * "exclusive_tab" and "loaded_tab" declared further down.
     */
    public static final String COUPONS_EXCLUSIVE_TAB = "coupon_exclusive_tab";
    public static final String COUPONS_LOADED_TAB = "coupon_loaded_tab";
    public static final String COUPONS_LOADED_TO_CARD = "coupon_loaded_to_card";
    public static final String COUPONS_DETAILS = "coupon_details";
    public static final String COUPONS_DETAILS_CLOSE = "coupon_details_close";

    //Coupons Registration
    public static final String COUPONS_REG_EVENT = "coupons_reg";
    /**
     * Open, button click, cancelled and done all extend the base "coupons_reg" value above.
     */
    public static final String COUPONS_REG_OPEN_EVENT = "coupons_reg_open";
    public static final String COUPONS_REG_BTN_CLICK_EVENT = "coupons_reg_btn_click";
    public static final String COUPONS_REG_CANCELLED = "coupons_reg_cancelled";
    public static final String COUPONS_REG_DONE = "coupons_reg_done";

    //Wallet Pin Login
    public static final String WALLET_PIN_LOGIN_EVENT = "wallet_pin_login";
    /**
     * The three wallet pin login variants append checkout, transaction_history or normal to
     * "wallet_pin_login".
     */
    public static final String WALLET_PIN_LOGIN_CHECKOUT_EVENT = "wallet_pin_login_checkout";
    public static final String WALLET_PIN_LOGIN_TRANS_HISTRY_EVENT = "wallet_pin_login_transaction_history";
    public static final String WALLET_PIN_LOGIN_NORMAL_EVENT = "wallet_pin_login_normal";
    /**
     * The RETREIVE identifiers map to values starting "retrieve_wallet_", ending in success, fail,
     * failure_response or retry.
     */
    public static final String WALLET_EVENT_RETREIVE_CARDS_SUCCESS = "retrieve_wallet_success";
    public static final String WALLET_EVENT_RETREIVE_CARDS_FAIL = "retrieve_wallet_fail";
    public static final String WALLET_EVENT_RETREIVE_CARDS_FAIL_RESPONSE = "retrieve_wallet_failure_response";
    public static final String WALLET_EVENT_RETREIVE_CARDS_RETRY = "retrieve_wallet_retry";


    //home
    public static final String HOME_SCREEN_EVENT = "home_screen";
    /**
     * Home tutorial values start with "home_tutorial", including the hide-coupons one, so that
     * prefix collects this tutorial set.
     */
    public static final String HOME_TUTORIAL = "home_tutorial";
    public static final String HOME_TUTORIALS_SCAN_PAGE_EVENT = "home_tutorial_scan";
    public static final String HOME_TUTORIALS_CART_EVENT = "home_tutorial_cart";
    public static final String HOME_TUTORIALS_CHECKOUT_EVENT = "home_tutorial_checkout";
    /**
     * The two coupons tab values differ only in their final digit, 1 or 2.
     */
    public static final String HOME_TUTORIALS_COUPONS_TAB1_EVENT = "home_tutorial_coupons_tab1";
    public static final String HOME_TUTORIALS_COUPONS_TAB2_EVENT = "home_tutorial_coupons_tab2";
    /**
     * The value orders its words as "hide_coupons_details", unlike the identifier.
     */
    public static final String HOME_TUTORIALS_COUPONS_HIDE_DETAILS_EVENT = "home_tutorial_hide_coupons_details";
    public static final String HOME_TUTORIALS_ITEM_DETAILS_EVENT = "home_tutorial_item_details";
    public static final String HOME_TUTORIALS_PC_EVENT = "home_tutorial_price_check";
    public static final String HOME_TUTORIALS_WALLET_EVENT = "home_tutorial_wallet";
    public static final String HOME_TUTORIALS_PRODUCE_TUTORIAL = "home_tutorial_produce_tutorial";
    public static final String HOME_TUTORIALS_WIFI_TUTORIAL = "home_tutorial_wifi_tutorial";
    /**
     * The home screen base value and its open value differ only in the "_open" suffix.
     */
    public static final String HOME_SCREEN_OPEN = "home_screen_open";
    /**
     * MENU_EVENT maps to "menu_open", while the other menu values name their item after "menu_".
     */
    public static final String MENU_EVENT = "menu_open";
    /**
     * The menu value says "menu_lh_mode", but the hand-mode value near the end of the file is
     * "lhs_mode"; they are different strings.
     */
    public static final String MENU_LH_EVENT = "menu_lh_mode";
    public static final String MENU_CARD_EVENT = "menu_card";
    public static final String MENU_WALLET_EVENT = "menu_wallet";
    /**
     * The TRN_HISTRY identifier maps to "menu_transaction_history", spelled out in full.
     */
    public static final String MENU_TRN_HISTRY_EVENT = "menu_transaction_history";
    public static final String MENU_MY_ACCOUNT_EVENT = "menu_my_account";
    public static final String MENU_CONTACTS_EVENT = "menu_contacts";
    public static final String MENU_ABOUT_EVENT = "menu_about";
    public static final String MENU_TC_EVENT = "menu_tc";

    //New Scan It
    public static final String EVENT_NEW_BANNER_TC_DISPLAY = "new_banner_tc_display";
    /**
     * Banner terms values start with "new_banner_tc_", and the scanit values below start with
     * "new_scanit_tc_"; each set has a display value plus agree and disagree taps.
     */
    public static final String EVENT_NEW_BANNER_TC_AGREE_BUTTON_TAP = "new_banner_tc_agree_button_tap";
    public static final String EVENT_NEW_BANNER_TC_DISAGREE_BUTTON_TAP = "new_banner_tc_disagree_button_tap";
    public static final String EVENT_NEW_BANNER_TC_EMAIL_DISPLAY = "new_banner_tc_email_display";

    public static final String EVENT_NEW_SCANIT_TC_DISPLAY = "new_scanit_tc_display";
    public static final String EVENT_NEW_SCANIT_TC_AGREE_BUTTON_TAP = "new_scanit_tc_agree_button_tap";
    public static final String EVENT_NEW_SCANIT_TC_DISAGREE_BUTTON_TAP = "new_scanit_tc_disagree_button_tap";



    //Flo Webservice
    public static final String ERROR_CODE = "errorCode";
    /**
     * The aes key, user details and access token calls each follow the success, fail and
     * fail_response triple, with "call" in each value.
     */
    public static final String WALLET_AES_SUCCESS = "wallet_aes_key_call_success";
    public static final String WALLET_AES_FAILED = "wallet_aes_key_call_fail";
    public static final String WALLET_AES_FAILED_RESPONSE = "wallet_aes_key_call_fail_response";
    public static final String WALLET_USER_DETAILS_SUCCESS = "wallet_user_details_call_success";
    public static final String WALLET_USER_DETAILS_FAILED = "wallet_user_details_call_fail";
    public static final String WALLET_USER_DETAILS_FAILED_RESPONSE = "wallet_user_details_call_fail_response";
    /**
     * The client token failure-response value breaks the naming pattern,
     * "add_payment_get_clientToken_failure_response", and mixes an upper-case T into snake_case.
     */
    public static final String BT_CLIENT_TOKEN_SUCCESS = "braintree_client_token_success";
    public static final String BT_CLIENT_TOKEN_FAILURE = "braintree_client_token_fail";
    public static final String BT_CLIENT_TOKEN_FAILURE_RESPONSE = "add_payment_get_clientToken_failure_response";
    /**
     * The CUSTOMER_READY_Q identifier maps to "customer_ready_response"; the lane values append
     * lane_a or lane_b to "customer_ready_got_".
     */
    public static final String CUSTOMER_READY_Q = "customer_ready_response";
    public static final String CUSTOMER_GOT_LANE_A = "customer_ready_got_lane_a";
    public static final String CUSTOMER_GOT_LANE_B = "customer_ready_got_lane_b";
    public static final String FREE_LANE_SUCCESS = "free_lane_success";
    public static final String FREE_LANE_FAILURE = "free_lane_fail";
    /**
     * The identifier says FAILURE_RESPONSE, but the value is just "free_lane_response".
     */
    public static final String FREE_LANE_FAILURE_RESPONSE = "free_lane_response";
    public static final String CUSTOMER_READY_FAILED = "customer_ready_failed";
    public static final String WALLET_CARDS_SUCCESS = "wallet_cards_success";
    public static final String WALLET_CARDS_FAILURE = "wallet_cards_failure";
    /**
     * CODE holds "statusCode" while KEY_CODE below holds "code", so the two are different keys
     * despite the similar identifiers.
     */
    public static final String CODE = "statusCode";
    /**
     * MESSAGE holds the same text as KEY_MESSAGE below, so either constant yields an equal key.
     */
    public static final String MESSAGE = "message";
    /**
     * Barcode and barcode type use camelCase values like the error code and status code keys.
     */
    public static final String BARCODE = "barcode";
    public static final String BARCODE_TYPE = "barcodeType";
    /**
     * This failure-response value has no matching success or fail value among these constants.
     */
    public static final String RETRIEVE_SOTT_FAILURE_RESPONSE = "retrieve_sott_failure_response";
    public static final String WALLET_RETRIEVE_ACCESS_TOKEN_SUCCESS = "wallet_retrieve_access_token_call_success";
    public static final String WALLET_RETRIEVE_ACCESS_TOKEN_FAILED = "wallet_retrieve_access_token_call_fail";
    public static final String WALLET_RETRIEVE_ACCESS_TOKEN_FAILED_RESPONSE = "wallet_retrieve_access_token_call_fail_response";


    // coupons webservice
    public static final String COUPONS_FETCH_SUCCESS = "coupon_fetch_call_success";
    /**
     * Fetch, load-to-card, login, profile and session-id calls follow the success, fail and
     * fail_response triple; the anonymous fetch adds a base value too.
     */
    public static final String COUPONS_FETCH_FAILED = "coupon_fetch_call_fail";
    public static final String COUPONS_FETCH_FAILED_RESPONSE = "coupon_fetch_call_fail_response";
    public static final String COUPONS_FETCH_ANONYMOUS = "coupon_fetch_anonymous";
    public static final String COUPONS_FETCH_ANONYMOUS_SUCCESS = "coupon_fetch_anonymous_success";
    public static final String COUPONS_FETCH_ANONYMOUS_FAILURE = "coupon_fetch_anonymous_fail";
    public static final String COUPONS_FETCH_ANONYMOUS_FAILURE_RESPONSE = "coupon_fetch_anonymous_fail_response";
    /**
     * The load-to-card values read "coupon_loaded_coupons_call_", not the words of the identifier.
     */
    public static final String COUPONS_LOAD_TO_CARD_SUCCESS = "coupon_loaded_coupons_call_success";
    public static final String COUPONS_LOAD_TO_CARD_FAIL = "coupon_loaded_coupons_call_fail";
    public static final String COUPONS_LOAD_TO_CARD_FAIL_RESPONSE = "coupon_loaded_coupons_call_fail_response";
    public static final String COUPON_LOGIN_SUCCESS = "coupon_login_call_success";
    public static final String COUPON_LOGIN_FAILURE = "coupon_login_call_fail";
    public static final String COUPON_LOGIN_FAILURE_RESPONSE = "coupon_login_call_fail_response";
    public static final String COUPON_PROFILE_CALL_SUCCESS = "coupon_customer_profile_call_success";
    public static final String COUPON_PROFILE_CALL_FAIL = "coupon_customer_profile_call_fail";
    public static final String COUPON_PROFILE_CALL_FAIL_RESPONSE = "coupon_customer_profile_call_fail_response";
    public static final String COUPON_LOGIN_SESSION_ID_SUCCESS = "coupon_session_id_call_success";
    public static final String COUPON_LOGIN_SESSION_ID_FAILED = "coupon_session_id_call_fail";
    public static final String COUPON_LOGIN_SESSION_ID_FAILED_RESPONSE = "coupon_session_id_call_fail_response";
    /**
     * Already-added and added differ by the "already_" word.
     */
    public static final String COUPON_ALREADY_ADDED_TO_CARD = "coupon_already_added_to_card";
    public static final String COUPON_ADDED_TO_CARD = "coupon_added_to_card";
    public static final String COUPONS_LOAD_TO_CARD_WEB_SERVICE_FAILURE = "coupon_load_to_card_service_failure";
    /**
     * The login screen open, close and card mismatch values use plural "coupons_", unlike the
     * singular coupon call values above.
     */
    public static final String COUPON_LOGIN_OPEN = "coupons_login_screen_open";
    public static final String COUPON_LOGIN_CLOSE = "coupons_login_screen_close";
    public static final String COUPON_LOGIN_CARD_MISMATCH = "coupons_sign_in_card_mismatch";
    /**
     * The value is "no_coupons_added", with no "card" word.
     */
    public static final String NO_COUPONS_ADDED_TO_CARD = "no_coupons_added";
    /**
     * Email login and its security-question step each have success, failure and failure_response
     * values; the sec_q step also has a base value.
     */
    public static final String LOGIN_EMAIL_SUCCESS = "login_email_success";
    public static final String LOGIN_EMAIL_FAILURE = "login_email_failure";
    public static final String LOGIN_EMAIL_FAILURE_RESPONSE = "login_email_failure_response";
    public static final String LOGIN_EMAIL_SEC_Q = "login_email_sec_q";
    public static final String LOGIN_EMAIL_SEC_Q_SUCCESS = "login_email_sec_q_success";
    public static final String LOGIN_EMAIL_SEC_Q_FAILURE = "login_email_sec_q_failure";
    public static final String LOGIN_EMAIL_SEC_Q_FAILURE_RESPONSE = "login_email_sec_q_failure_response";
    /**
     * The value shortens "expired" to "expd".
     */
    public static final String LOGIN_EMAIL_SESSION_EXPD = "login_email_session_expd";

    public static final String LOGIN_PIN_SUCCESS = "login_pin_success";
    public static final String LOGIN_PIN_FAILURE = "login_pin_failure";
    /**
     * This failure-response value inserts "by", "login_by_pin_failure_response", unlike the pin
     * success and failure values.
     */
    public static final String LOGIN_PIN_FAILURE_RESPONSE = "login_by_pin_failure_response";
    /**
     * Unlike the email session value above, this one spells "expired" in full.
     */
    public static final String LOGIN_PIN_SESSION_TOKEN_EXPD = "login_pin_session_token_expired";
    public static final String LOGIN_PIN_SERVICE_FAILURE = "login_pin_service_failure";

    /**
     * The identifiers abbreviate history, but all four values spell out
     * "wallet_transaction_history_".
     */
    public static final String WALLET_TRANSACTION_HISTRY_SCREEN_OPEN_EVENT = "wallet_transaction_history_open";
    public static final String WALLET_TRANSACTION_HISTRY_RETR_TRANS_SUCCESS_EVENT = "wallet_transaction_history_retrieve_trn_success";
    public static final String WALLET_TRANSACTION_HISTRY_RETR_TRANS_FAIL_EVENT = "wallet_transaction_history_retrieve_trn_fail";
    public static final String WALLET_TRANSACTION_HISTRY_VIEW_DTLS_BTN_TAP = "wallet_transaction_history_view_details_btn";

    // wallet events
    public static final String WALLET_MIGRATION_SCREEN_OPEN_EVENT = "wallet_migration_screen_open_event";
    /**
     * The migration values start with "wallet_migration_screen_" and end in open_event,
     * btn_verify_event, email_success or email_failure.
     */
    public static final String WALLET_MIGRATION_SCREEN_BTN_VERIFY_EVENT = "wallet_migration_screen_btn_verify_event";
    public static final String WALLET_MIGRATION_SCREEN_BTN_SEND_EMAIL_SUCCESS = "wallet_migration_screen_email_success";
    public static final String WALLET_MIGRATION_SCREEN_BTN_SEND_EMAIL_FAILURE = "wallet_migration_screen_email_failure";
    /**
     * The base forgot password value is "forgot_password", while its open and send values use the
     * short stem "wallet_fgt_pwd_".
     */
    public static final String WALLET_FORGOT_PD_EVENT = "forgot_password";
    public static final String WALLET_FORGOT_PD_OPEN_EVENT = "wallet_fgt_pwd_open";
    public static final String WALLET_FORGOT_PD_BTN_SEND_EVENT = "wallet_fgt_pwd_btn_send";
    public static final String WALLET_FORGOT_PD_BTN_SEND_SUCCESS = "wallet_fgt_pwd_btn_send_success";
    public static final String WALLET_FORGOT_PD_BTN_SEND_ERROR = "wallet_fgt_pwd_btn_send_error";
    /**
     * Open and the base wallet value differ by "_open"; logout appends "_logout".
     */
    public static final String WALLET_EVENT_OPEN = "wallet_open";
    public static final String WALLET_EVENT = "wallet";
    public static final String WALLET_EVENT_LOGOUT = "wallet_logout";
    /**
     * The add payment values start with "add_payment", with no "wallet_" prefix despite their
     * identifiers.
     */
    public static final String WALLET_EVENT_ADD_PAYMENT = "add_payment";
    public static final String WALLET_EVENT_ADD_PAYMENT_OPEN = "add_payment_open";
    public static final String WALLET_EVENT_ADD_PAYMENT_METHOD = "add_payment_method";
    public static final String WALLET_EVENT_ADD_PAYMENT_LATER = "add_payment_later";
    /**
     * The value is the bare word "continue", with no feature prefix.
     */
    public static final String WALLET_EVENT_CONTINUE = "continue";
    /**
     * Card deletion has success, fail and failure_response values, while the delete-payment-method
     * value has no wallet prefix.
     */
    public static final String WALLET_EVENT_DELETE_SUCCESS = "wallet_delete_card_success";
    public static final String WALLET_EVENT_DELETE_FAILED = "wallet_delete_card_fail";
    public static final String WALLET_EVENT_DELETE_FAILED_RESPONSE = "wallet_delete_card_failure_response";
    public static final String WALLET_EVENT_DELETE_PAYMENT = "delete_payment_method";
    /**
     * The set default value is bare, while its failure value starts with
     * "wallet_update_as_default_"; the success and failure-response values appear further down.
     */
    public static final String WALLET_EVENT_SET_DEFAULT = "set_default";
    public static final String WALLEt_UPDATE_AS_DEFAULT_FAILED = "wallet_update_as_default_fail";

    // wallet login events
    public static final String WALLET_LOGIN_EVENT = "wallet_email_login";
    /**
     * The identifier says OPEN, but the value ends in "_normal".
     */
    public static final String WALLET_LOGIN_OPEN_EVENT = "wallet_email_login_normal";
    /**
     * Security-question open and submit values share "wallet_email_login_".
     */
    public static final String WALLET_LOGIN_SEC_Q_EVENT = "wallet_email_login_open_security_questions";
    public static final String WALLET_LOGIN_SEC_Q_SUBMIT_EVENT = "wallet_email_login_security_questions_submit_btn_tap";
    public static final String WALLET_LOGIN_CHECKOUT_EVENT = "wallet_email_login_checkout";
    public static final String WALLET_LOGIN_TRN_HISTORY_EVENT = "wallet_email_login_transaction_history";

    // wallet setup events
    public static final String WALLET_SETUP_EVENT = "wallet_setup";
    /**
     * Have-wallet, create-new and open all extend the base "wallet_setup" value.
     */
    public static final String WALLET_SETUP_HAVE_EVENT = "wallet_setup_have_wallet";
    public static final String WALLET_SETUP_CREATE_NEW_EVENT = "wallet_setup_create_new";
    public static final String WALLET_SETUP_OPEN_EVENT = "wallet_setup_open";

    // wallet forgot pin events
    public static final String WALLET_FORGOT_PIN_EVENT = "forgot_pin";
    /**
     * The forgot pin values use the stem "wallet_fgt_", with a base value of "forgot_pin".
     */
    public static final String WALLET_FORGOT_PIN_OPEN_EVENT = "wallet_fgt_pin_open";
    public static final String WALLET_FORGOT_PIN_BTN_SEND_EVENT = "wallet_fgt_pin_btn_send";
    public static final String WALLET_FORGOT_PIN_BTN_SEND_SUCCESS = "wallet_fgt_pin_btn_send_success";
    public static final String WALLET_FORGOT_PIN_BTN_SEND_ERROR = "wallet_fgt_pim_btn_send_error";

    // LOGIN
    public static final String EVENT_LOGIN_CALL_RESPONSE = "login_call_response";
    /**
     * The value is just "profile_response", without the app login words of the identifier.
     */
    public static final String APP_LOGIN_PROFILE_RESPONSE = "profile_response";

    // app login error
    public static final String APP_LOGIN_LOGIN_FAILED = "online_account_login_failed";
    /**
     * The app login error values begin with "online_account_", not with "app_login".
     */
    public static final String APP_LOGIN_INVALID_USERNAME_PD = "online_account_invalid_usrname_pwd";

    /**
     * Each APP_LOGIN_ value in this block also begins with "online_account_", so text matches must
     * use that prefix.
     */
    public static final String APP_LOGIN_STARTED_EVENT = "online_account_started";
    public static final String APP_LOGIN_BTN_YES_CLICK = "online_account_yes_btn_click";
    public static final String APP_LOGIN_BTN_NO_CLICK = "online_account_no_btn_click";
    public static final String APP_LOGIN_BTN_CLICK = "online_account_login_btn_click";
    /**
     * The CONTNUE identifier maps to a value with "customer_service_continue" spelled out.
     */
    public static final String APP_LOGIN_BTN_CONTNUE_CLICK = "online_account_customer_service_continue_btn_click";
    public static final String APP_LOGIN_CARD_AVAIL_EVENT = "online_account_card_available";
    public static final String APP_LOGIN_CARD_NOT_AVAIL_EVENT = "online_account_card_not_available";
    public static final String APP_LOGIN_BTN_CLICK_HERE = "online_account_btn_click_here";
    public static final String APP_LOGIN_DONE_BTN_CLICK_EVENT = "online_account_done_btn_click";
    public static final String APP_LOGIN_OPEN_ONLINE_REG = "online_account_open_online_reg";
    /**
     * The manual card entry value and its not-available twin differ only in the "_not_avail"
     * suffix.
     */
    public static final String APP_LOGIN_MANUAL_CARD_ENTRY = "online_account_manual_card_entry";
    public static final String APP_LOGIN_MANUAL_CARD_ENTRY_NOT_AVAIL = "online_account_manual_card_entry_not_avail";
    public static final String APP_LOGIN_PROCEED_BTN_CLICK = "online_account_proceed_btn_click";
    public static final String APP_LOGIN_WEBPAGE_LOAD_ERROR = "online_account_webpage_load_error";

    // My Acccount
    public static final String MY_ACCOUNT_EVENT = "my_account";
    /**
     * Open and rewards callback extend the base "my_account" value.
     */
    public static final String MY_ACCOUNT_OPEN_EVENT = "my_account_open";
    public static final String MY_ACCOUNT_REWARDS_CALL_BACK_EVENT = "my_account_rewards_callback";

    // app login
    public static final String APP_LOGIN_COUPON_SESSION_ID_SUCCESS = "app_registration_axa_session_id_call_success";
    /**
     * Despite APP_LOGIN identifiers, these values start with "app_registration_" and then
     * "axa_session_id_call_".
     */
    public static final String APP_LOGIN_COUPON_SESSION_ID_FAIL = "app_registration_axa_session_id_call_fail";
    public static final String APP_LOGIN_COUPON_SESSION_ID_FAIL_RESPONSE = "app_registration_axa_session_id_call_fail_response";

    /**
     * The login call values also start with "app_registration_", following the success, fail and
     * fail_response triple.
     */
    public static final String APP_LOGIN_SUCCESS = "app_registration_login_call_success";
    public static final String APP_LOGIN_FAILED = "app_registration_login_call_fail";
    public static final String APP_LOGIN_FAILED_RESPONSE = "app_registration_login_call_fail_response";

    /**
     * The register-now value ends in "_button" without "tap", though its identifier says TAP.
     */
    public static final String APP_REGISTRATION_REG_NOW_BTN_TAP = "app_registration_register_now_button";


    // SCAN
    public static final String APP_REGISTRATION = "app_registration";
    /**
     * The identifier says TRIP, but the value is only "scanner_open", and the base scanner value
     * is just "scanner".
     */
    public static final String TRIP_SCANNER_OPEN = "scanner_open";
    public static final String TRIP_SCANNER_SCAN_STATUS = "trip_scanner_scan_status";
    public static final String TRIP_SCANNER = "scanner";
    public static final String TRIP_SCANNER_ERROR = "trip_scanner_error";
    /**
     * The add item error and success values have no trip or scan prefix; the identifier for
     * success says COMPLETE.
     */
    public static final String TRIP_SCAN_ADD_ITEM_ERROR = "add_item_error";

    /**
     * The identifier spells MUTLI, while the value is "multi_scan_warning".
     */
    public static final String TRIP_SCAN_MUTLI_SCAN_WARNING = "multi_scan_warning";
    public static final String TRIP_SCAN_ADD_ITEM_COMPLETE = "add_item_success";

    /**
     * Same text as MESSAGE above, so the two constants are interchangeable as keys.
     */
    public static final String KEY_MESSAGE = "message";
    /**
     * "code" differs from CODE's "statusCode"; the two aren't interchangeable.
     */
    public static final String KEY_CODE = "code";

    /**
     * The tab keys are shorter than the coupon tab event values above, which add "coupon_" in
     * front.
     */
    public static final String KEY_EXCL_TAB = "exclusive_tab";
    public static final String KEY_LOADED_TAB = "loaded_tab";

    /**
     * The scan-mode key is paired with the four mode values that follow: add_remove,
     * checkout_scan, loyalty_card and price_check_scan.
     */
    public static final String KEY_SCAN_MODE = "scan_mode";
    public static final String KEY_SCAN_ADD_REMOVE_MODE = "add_remove";
    public static final String KEY_SCAN_CHECKOUT_MODE = "checkout_scan";
    /**
     * Its text "loyalty_card" also appears as the loyalty card credential type below.
     */
    public static final String KEY_SCAN_LOYALTY_CARD_MODE = "loyalty_card";
    /**
     * Its text "price_check_scan" equals ATTR_PRICE_CHECK_SCAN just below, so receivers see the
     * same value for either.
     */
    public static final String KEY_SCAN_PRICE_CHECK_MODE = "price_check_scan";
    /**
     * Both identifiers end in ADD_ITEM_COMPLETE, but their values are the flags "is_rapid_scan"
     * and "is_multi_scan".
     */
    public static final String KEY_SCAN_RAPID_ADD_ITEM_COMPLETE = "is_rapid_scan";
    public static final String KEY_SCAN_MULTI_ADD_ITEM_COMPLETE = "is_multi_scan";
    public static final String ATTR_PRICE_CHECK_SCAN = "price_check_scan";

    /**
     * The wallet screen attribute value carries no event prefix.
     */
    public static final String ATTR_WALLET_SCREEN = "wallet_screen";

    //CREDENTIAL ENTRY
    public static final String EVENT_CREDENTIAL_FROM_MENU = "credential_menu";
    /**
     * The credential source values append menu, scan or app_registration to "credential".
     */
    public static final String EVENT_CREDENTIAL_SCAN = "credential_scan";
    public static final String EVENT_CREDENTIAL_REG = "credential_app_registration";
    /**
     * The credential-type key pairs with "phone_number" and with "loyalty_card", which equals the
     * loyalty card scan mode value.
     */
    public static final String EVENT_CREDENTIAL_TYPE = "credential_type";
    public static final String CREDENTIAL_TYPE_NUMBER = "phone_number";
    /**
     * The entry-method key pairs with two values: "entry_scan" and "entry_manual".
     */
    public static final String CREDENTIAL_ENTRY_METHOD = "entry_method";
    public static final String CREDENTIAL_SCAN = "entry_scan";
    public static final String CREDENTIAL_MANUAL_ENTRY = "entry_manual";
    /**
     * The edit button value extends "credential_", while the login value uses
     * "login_with_credentials".
     */
    public static final String EVENT_CREDENTIAL_EDIT_BTN_CLICK = "credential_edit_button_click";
    public static final String CREDENTIAL_LOGIN_ENTRY = "login_with_credentials";
    public static final String CREDENTIAL_TYPE_LOYALTY_CARD = "loyalty_card";


    //ACTIVITY ERROR  ALERT
    public static final String EVENT_CHECK_PRICE = "check_price";

    //CONNECTION ERROR ALERT
    public static final String CONNECTION_ERROR = "connection_error";
    /**
     * Each connection error value adds its context after "connection_error_", so the base value
     * above is a prefix of all six.
     */
    public static final String CONNECTION_ERROR_CART = "connection_error_cart";
    public static final String CONNECTION_ERROR_APP_REG_LOGIN = "connection_error_app_reg_login";
    public static final String CONNECTION_ERROR_ADD_ITEM = "connection_error_add_item";
    public static final String CONNECTION_ERROR_PRICE_CHECK = "connection_error_price_check";
    public static final String CONNECTION_ERROR_REMOVE_ITEM = "connection_error_remove_item";
    public static final String CONNECTION_ERROR_START_TRIP = "connection_error_start_trip";

    /**
     * The hand-mode value is "lhs_mode", distinct from the menu's "menu_lh_mode".
     */
    public static final String HAND_MODE = "lhs_mode";

    // Tutorials
    public static final String TUTORIAL = "tutorial";


    // Price Check Result
    public static final String EVENT_PRICE_CHECK = "price_check";
    /**
     * The price check result values "add_to_cart" and "item_not_found" carry no price check
     * prefix; the cancelled value does.
     */
    public static final String PRICE_CHECK_ADD_TO_CART = "add_to_cart";
    public static final String PRICE_CHECK_ITEM_NOT_FOUND = "item_not_found";
    public static final String PRICE_CHECK_SCAN_CANCELLED = "price_check_cancelled";


    // Checkout
    public static final String MOBILE_PAYMENT = "mobile_payment";
    /**
     * The transaction history value is the bare "transaction_history", unlike the menu and wallet
     * variants with prefixes.
     */
    public static final String WALLET_TRANSACTION_HISTRY = "transaction_history";
    /**
     * Yes and no are the bare lower-case words.
     */
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String WALLET_ADD_CARD_FAILURE_RESPONSE = "wallet_add_card_failure_response";
    /**
     * The identifier says WALLET_CREATE_ACCOUNT, but its value names a card-creation failure
     * response.
     */
    public static final String WALLET_CREATE_ACCOUNT_FAILURE_RESPONSE = "create_braintree_card_failure_response";
    /**
     * Pass payment details values extend "pass_payment_details_" with initiate, success, fail and
     * fail_response.
     */
    public static final String PASS_PAYMENT_DETAILS_INITIATE = "pass_payment_details_initiate";
    public static final String PASS_PAYMENT_DETAILS_SUCCESS = "pass_payment_details_success";
    public static final String PASS_PAYMENT_DETAILS_FAILURE = "pass_payment_details_fail";
    public static final String PASS_PAYMENT_DETAILS_FAILED_RESPONSE = "pass_payment_details_fail_response";
    /**
     * These two complete the set-default values from the wallet block, success and
     * failure_response.
     */
    public static final String WALLET_UPDATE_AS_DEFAULT_SUCCESS = "wallet_update_as_default_success";
    public static final String WALLET_UPDATE_AS_DEFAULT_FAILED_RESPONSE = "wallet_update_as_default_failure_response";
    /**
     * Payment token values follow the success, fail and fail_response triple.
     */
    public static final String PAYMENT_TOKEN_SUCCESS = "payment_token_success";
    public static final String PAYMENT_TOKEN_FAILED = "payment_token_fail";
    public static final String PAYMENT_TOKEN_FAILED_RESPONSE = "payment_token_fail_response";

    // Google Pay
    public static final String GOOGLE_PAY_SUCCESS = "google_pay_success";
    /**
     * The two values differ only in the final word, success or failure.
     */
    public static final String GOOGLE_PAY_FAILURE = "google_pay_failure";

    // Checkout Barcode Screen
    public static final String CHECKOUT_COMPLETE_SUCCESS = "checkout_complete_call_success";
    /**
     * The checkout complete values end in success, fail or response after
     * "checkout_complete_call_".
     */
    public static final String CHECKOUT_COMPLETE_FAILED = "checkout_complete_call_fail";
    public static final String CHECKOUT_COMPLETE_RESPONSE = "checkout_complete_call_response";

    // Thank You Screen
    public static final String THANK_YOU_SCREEN = "thank_you_screen";
    /**
     * The print buttons extend the base thank-you value with "_print_yes_btn" and "_print_no_btn".
     */
    public static final String THANK_YOU_SCREEN_PRINT_YES_BTN = "thank_you_screen_print_yes_btn";
    public static final String THANK_YOU_SCREEN_PRINT_NO_BTN = "thank_you_screen_print_no_btn";
    /**
     * Receipt printing values differ only in the final word, success or failure.
     */
    public static final String PRINT_RECEIPT_SUCCESS = "print_receipt_success";
    public static final String PRINT_RECEIPT_FAILURE = "print_receipt_failure";

    // Coupons Privacy Policy and TOU
    public static final String COUPONS_PRIVACY_POLICY = "coupons_privacy_policy";


    // Braintree
    public static final String WALLET_EVENT_CD_DB_BTN_TAP = "credit_debit_button_tap";

    /**
     * The payment button values all end in "_button_tap" and carry no wallet prefix.
     */
    public static final String WALLET_EVENT_PAYPAL_BTN_TAP = "paypal_button_tap";
    /**
     * The value writes "androidpay" as one word.
     */
    public static final String WALLET_EVENT_ANDROID_PAY_BTN_TAP = "androidpay_button_tap";
    public static final String WALLET_EVENT_VENMO_BTN_TAP = "venmo_button_tap";

    // Wallet CNB
    public static final String WALLET_CREATE_ACT_BTN_TAP = "wallet_create_account_button_tap";

    // Wallet Tutorial.
    public static final String WALLET_REG_EVENT = "wallet_registration";
    /**
     * Registration open and skip extend the base "wallet_registration"; the skip alert's buttons
     * add "_yes_btn_tap" or "_cancel_btn_tap".
     */
    public static final String WALLET_REG_EVENT_OPEN = "wallet_registration_open";
    public static final String WALLET_REG_SKIP_WALLET = "wallet_registration_skip";
    public static final String WALLET_REG_SKIP_WALLET_BTN_SKIP = "wallet_registration_skip_yes_btn_tap";
    public static final String WALLET_REG_SKIP_WALLET_BTN_CANCEL = "wallet_registration_skip_cancel_btn_tap";

    /**
     * Create pin, confirm pin and security question steps each have an "_open" value and a
     * "_next_btn_tap" value.
     */
    public static final String WALLET_REGISTRATION_CREATE_PIN_OPEN = "wallet_registration_create_pin_open";
    public static final String WALLET_REGISTRATION_CREATE_PIN_NXT_BTN_TAP = "wallet_registration_create_pin_next_btn_tap";

    public static final String WALLET_REGISTRATION_CONFIRM_PIN_OPEN = "wallet_registration_confirm_pin_open";
    public static final String WALLET_REGISTRATION_CONFIRM_PIN_NXT_BTN_TAP = "wallet_registration_confirm_pin_next_btn_tap";

    public static final String WALLET_REGISTRATION_SEC_Q_OPEN = "wallet_registration_security_questions_open";
    public static final String WALLET_REGISTRATION_SEC_Q_NXT_BTN_TAP = "wallet_registration_security_questions_next_btn_tap";

    /**
     * The popup base and its yes and no values share "default_payment", but the answers drop
     * "popup".
     */
    public static final String DEFAULT_PAYMENT_POPUP = "default_payment_popup";
    public static final String DEFAULT_PAYMENT_POPUP_YES = "default_payment_yes";
    public static final String DEFAULT_PAYMENT_POPUP_NO = "default_payment_no";

    /**
     * Its text equals the create-pin next-button value above, so both constants send the same
     * string.
     */
    public static final String WALLET_REGISTRATION_CREATE_PIN = "wallet_registration_create_pin_next_btn_tap";

    // scannit Info
    public static final String ITEM_UPC = "itemUpc";
    /**
     * The item keys use camelCase; the sale message key ends in "Msg", while the regular price one
     * ends in "Message".
     */
    public static final String ITEM_DESC = "itemDesc";
    public static final String ITEM_REG_PRICE = "regPrice";
    public static final String ITEM_CARD_PRICE = "cardPrice";
    public static final String ITEM_SALE_PRICE_MSG = "salePriceMsg";
    public static final String ITEM_REG_PRICE_MSG = "regPriceMessage";

   //KEY_SERVICE_STATUS
    public static final String KEY_PASS_PAYMENT_TYPE = "payment_type";

    /**
     * The service-status key pairs with the lower-case "failure" and "success" values just below.
     */
    public static final String KEY_SERVICE_STATUS = "service_status";
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";

    /**
     * TAB holds "coupons_tab", not a bare "tab".
     */
    public static final String TAB = "coupons_tab";
    /**
     * Cart, trip and coupons are bare lower-case words used as short values.
     */
    public static final String CART = "cart";
    public static final String TRIP = "trip";
    public static final String COUPONS = "coupons";
    /**
     * The no-cards value is the one in this closing group with a "wallet_" prefix.
     */
    public static final String WALLET_NO_CARDS = "wallet_no_cards";

}
