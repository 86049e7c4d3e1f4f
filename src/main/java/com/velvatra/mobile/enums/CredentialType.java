package com.velvatra.mobile.enums;

/**
 * Enum which distinguish differrent types of {@link com.velvatra.mobile.vo.Credential}.
 * <p/>
 * Valid values are:
 * <p/>
 * {@value #LOYALTY_CARD}
 * <p/>
 * {@value #PHONE_NUMBER}
 * <p/>
 * {@value #EMAIL_ADDRESS}
 * <p/>
 * {@value #ALTERNATE_ID}
 * <p/>
 * {@value #BANK_CARD}
 * <p/>
 * {@value #OTHER}
 * 
 */
public enum CredentialType {
    /**
     * Only a PHONE_NUMBER primary type lets LibrarySettings use a secondary credential instead of
     * the primary.
     */
    LOYALTY_CARD, PHONE_NUMBER, EMAIL_ADDRESS, ALTERNATE_ID, BANK_CARD, OTHER
}
