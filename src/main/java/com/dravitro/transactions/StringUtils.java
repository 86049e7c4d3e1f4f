/*
 * Splits receipt-style strings on runs of three or more whitespace characters: the last part is
 * the price and the earlier parts form the name.
 */
package com.dravitro.transactions;

import android.text.TextUtils;

import java.util.Arrays;

class StringUtils {

    /**
     * "A   B   1.00" splits into "A", "B" and "1.00"; single or double spaces stay inside a part.
     */
    private static String[] getSplitString(String string) {
        return string.split("\\s{3,}");
    }

    static String getItemName(String info) {
        if (info != null) {
            String[] stringArray = getSplitString(info);
            // With several parts, all but the last are joined with single spaces, so the example
            // gives "A B".
            if (stringArray.length > 1) {
                return TextUtils.join(" ", Arrays.copyOf(stringArray, stringArray.length - 1));
            } else if (stringArray.length == 1) {
                return info;
            }

        }
        return "Unknown Name";
    }

    /**
     * Null, or a split that yields no parts, gives "0". A single part is returned as the price
     * itself.
     */
    static String getItemPrice(String info) {
        if (info == null) {
            return "0";
        }
        String[] stringArray = getSplitString(info);
        if (stringArray.length > 0) {
            return stringArray[stringArray.length - 1];
        }
        return "0";
    }

}
