/*
 * Classifies a typed customer credential as either a phone number or a loyalty card and reports
 * the verdict as a CredentialValidationResult. The static method runs its checks in a fixed order:
 * non-empty, then numeric and positive, then prefix rules chosen by length, then check-digit
 * handling. It returns at the first step that decides the case. Lengths and the card prefix come
 * from app resources, and check digits come from Utility.calculateLoyaltyCodeCheckDigit.
 */
package com.dravitro.customization.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class Customization {

    /**
     * Check validation for pass a card number through below logics.
     */
    public static CredentialValidationResult validateCredential(Context context,
                                                                String currentInputText) {
        // Null, empty and whitespace-only input all count as a length failure rather than a
        // character failure.
        if (currentInputText == null || TextUtils.isEmpty(currentInputText.trim())) {
            return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_LENGTH,
                    CredentialValidationResult.CustomerCredentialType.UNKNOWN);
        }

        int credentialLength = context.getResources().getInteger(R.integer.credential_length);
        int phoneNumberLength = context.getResources().getInteger(R.integer.phone_number_length);
        int length = currentInputText.length();
        try {
            // Parsing as a long rejects letters, embedded spaces and inputs too long for a long,
            // for example 20 or more digits. The comparison then rejects zero and negative values
            // such as "-5".
            if (Long.parseLong(currentInputText) <= 0) {
                return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_CHARS,
                        CredentialValidationResult.CustomerCredentialType.UNKNOWN);
            }
        } catch (NumberFormatException nfe) {
            return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_CHARS,
                    CredentialValidationResult.CustomerCredentialType.UNKNOWN);
        }


        // The phone-number length is tested first, so input of that length is never treated as a
        // card, even if it also starts with the card prefix.
        if (length == phoneNumberLength) {
            if (currentInputText.startsWith("0") || currentInputText.startsWith("1")) {
                return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_PREFIX,
                        CredentialValidationResult.CustomerCredentialType.UNKNOWN);
            }
            return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.SUCCESS,
                    CredentialValidationResult.CustomerCredentialType.PHONE_NUMBER);
        } else {
            // Input of any other length must begin with the configured card prefix before its
            // length is judged.
            if (!currentInputText.startsWith(context.getString(R.string.credential_prefix))) {
                return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_PREFIX,
                        CredentialValidationResult.CustomerCredentialType.UNKNOWN);
            }
        }

        // With a credential_length of 13, for instance, 12 digits gain a computed check digit and
        // become 13 characters. 11 or fewer digits fail on length, and 13 or more digits have
        // their last digit verified.
        if (length == credentialLength - 1) {
            // if the check digit is missing, append the computed one to build a full-length card
            Integer checksum = Utility.calculateLoyaltyCodeCheckDigit(currentInputText);
            String correctedCredential = currentInputText + checksum;
            return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.SUCCESS,
                    CredentialValidationResult.CustomerCredentialType.CORRECTED_CARD, correctedCredential);
        } else if (length < credentialLength) {
            // any other length below the credential length is invalid
            return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_LENGTH,
                    CredentialValidationResult.CustomerCredentialType.UNKNOWN);
        } else {
            // The check digit is computed over everything except the final character and compared
            // with that final character, which parseLong has already shown to be a digit.
            int checksum = Utility.calculateLoyaltyCodeCheckDigit(currentInputText.substring(0, length - 1));
            if (Integer.parseInt(currentInputText.substring(length - 1)) != checksum) {
                return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.INVALID_CHECKDIGIT,
                        CredentialValidationResult.CustomerCredentialType.UNKNOWN);
            }
        }
        return new CredentialValidationResult(CredentialValidationResult.CredentialValidation.SUCCESS,
                CredentialValidationResult.CustomerCredentialType.LOYALTY_CARD);
    }
}
