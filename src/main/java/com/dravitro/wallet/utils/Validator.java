/*
 * Regex-based checks for passwords and email addresses.
 */
package com.dravitro.wallet.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isValidPassword(String value, String pattern) {
        // Compiles the pattern on every call. matches requires the whole value to fit, so the
        // pattern "[a-z]+" rejects "abc1".
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    /**
     * Email Validation
     */
    public static boolean isValidEmail(CharSequence target) {

        if (target == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(target)
                    && Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
