/*
 * Carries the outcome of a credential check: a validation code, the kind of credential the input
 * was taken for, and, when the check completed a card number, the corrected string.
 * Customization.validateCredential builds these objects, and callers read them back through the
 * getters.
 */
package com.dravitro.customization.base;

public class CredentialValidationResult {

    /**
     * Outcome codes. isCredentialValid counts only SUCCESS as valid, so a CORRECTED_CARD result
     * with SUCCESS is also valid.
     */
    public enum CredentialValidation {
        SUCCESS,
        FAILURE,
        INVALID_LENGTH,
        INVALID_PREFIX,
        INVALID_CHARS,
        INVALID_CHECKDIGIT
    }

    public enum CustomerCredentialType {
        UNKNOWN,
        LOYALTY_CARD,
        PHONE_NUMBER,
        CORRECTED_CARD,
        BANK_CARD
    }

    private CredentialValidation valid;
    private CustomerCredentialType type;
    /**
     * The two-argument constructor leaves this null. Customization fills it only for
     * CORRECTED_CARD results, through the three-argument constructor.
     */
    private String correctedCredential;

    public CredentialValidationResult(CredentialValidation validationResult, CustomerCredentialType customerCardType) {
        valid = validationResult;
        type = customerCardType;
    }

    public CredentialValidationResult(CredentialValidation validationResult, CustomerCredentialType customerCardType,
                                      String correctedCredential) {
        valid = validationResult;
        type = customerCardType;
        this.correctedCredential = correctedCredential;
    }

    public CredentialValidation getValidationType() {
        return valid;
    }

    public boolean isCredentialValid() {
        return valid == CredentialValidation.SUCCESS;
    }

    public CustomerCredentialType getCredentialType() {
        return type;
    }

    public String getCorrectedCredential() {
        return correctedCredential;
    }

    public void setCorrectedCredential(String correctedCredential) {
        this.correctedCredential = correctedCredential;
    }
}
