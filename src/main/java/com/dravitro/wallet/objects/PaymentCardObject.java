/*
 * Holds one saved payment method for display: its card type, customer id, payment method token,
 * card number, masked number, names, email, image URL and default flag. The masked number is
 * derived from cardType, so setCardType must run before setMaskCardNumber. The nickname, name and
 * email setters drop null and the text "null", so each of these fields keeps its earlier value,
 * which starts as an empty string.
 */
package com.dravitro.wallet.objects;

import com.dravitro.util.Logger;

public class PaymentCardObject {

    private String cardType;
    private String customerId;
    private String paymentMethodToken;
    private String cardNumber;

    private static String DISCOVER_PREFIX = "XXXXXXXXXXXX";
    private static String VISA_PREFIX = "XXXXXXXXXXXX";
    private static String AMEX_PREFIX = "XXXXXXXXXXX";
    private static String MASTER_PREFIX = "XXXXXXXXXXXX";
    private static String APPLEPAY_PREFIX = "XXXXXXXXXXXXXX-AP";
    private static String GOOGLEPAY_PREFIX = "XXXXXXXXXXXXXX-GP";
    /**
     * Set only by setMaskCardNumber, and stays null until cardType is known when that setter runs.
     */
    private String maskCardNumber;

    /**
     * Customer pay account Name specified while adding to account*
     */
    private String customerNickName = "";

    /**
     * Name on the card
     */
    private String userName = "";

    /**
     * Email address
     */
    private String emailID = "";
    
    /**
     * Payment image URL
     */
    private String ImageUrl;

    private boolean defaultflag;

    public String getCardType() { return cardType; }

    public void setCardType(String cardType) { this.cardType = cardType; }

    public String getCustomerId() { return customerId; }

    public void setCustomerId(String customerId) { this.customerId = customerId; }

    public String getCustomerNickName() { return customerNickName; }

    /**
     * Null, or "null" in any letter case, is ignored, so the field keeps its earlier value, "" by
     * default.
     */
    public void setCustomerNickName(String customerNickName) {

        if (customerNickName != null && !"null".equalsIgnoreCase(customerNickName))
            this.customerNickName = customerNickName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getMaskCardNumber() { return maskCardNumber; }

    /**
     * Stores the raw value as the card number and builds the mask by putting the type's fixed
     * prefix in front of it. For example, type "Visa" with number "4242" gives the Visa prefix
     * followed by "4242". If cardType is still null, maskCardNumber keeps its earlier value.
     */
    public void setMaskCardNumber(String number) {
        // Appending "" turns a null number into the text "null" instead of storing null.
        setCardNumber(number + "");
        if (cardType != null) {

            // Type names are matched case-sensitively, so "visa" falls through to the default
            // branch.
            switch (cardType) {
                case "Visa":
                    maskCardNumber = VISA_PREFIX + number;
                    break;
                case "MasterCard":
                    maskCardNumber = MASTER_PREFIX + number;
                    break;
                case "American Express":
                    maskCardNumber = AMEX_PREFIX + number;
                    break;
                case "Discover":
                    maskCardNumber = DISCOVER_PREFIX + number;
                    break;
                // ApplePay and GooglePay show only their fixed prefix. The number is still kept in
                // cardNumber, but it does not appear in the mask.
                case "ApplePay":
                    maskCardNumber = APPLEPAY_PREFIX;
                    break;
                case "GooglePay":
                    maskCardNumber = GOOGLEPAY_PREFIX;
                    break;
                // Any other type shows the number unmasked, and again a null number becomes
                // "null".
                default:
                    maskCardNumber = number + "";
            }
        }
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }


    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public boolean isDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(boolean defaultflag) {
        this.defaultflag = defaultflag;
    }

    public String getUsername() {
        return userName;
    }

    /**
     * Uses the same filter as the nickname setter: null, or "null" in any case, leaves the name
     * unchanged.
     */
    public void setUserName(String userName) {
        if (userName != null && !"null".equalsIgnoreCase(userName))
            this.userName = userName;
    }

    public String getEmailID() {
        return emailID;
    }

    /**
     * The raw value is logged before the filter runs, so null and "null" are logged but not
     * stored.
     */
    public void setEmailID(String emailID) {
        Logger.logInfo("Email ID : ", emailID);
        if (emailID != null && !"null".equalsIgnoreCase(emailID))
            this.emailID = emailID;
    }
}
