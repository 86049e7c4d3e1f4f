/*
 * Holds a profile's custom fields as a string-to-string map, kept as the map that was passed in.
 */
package com.dravitro.wallet.objects;

import java.util.Map;

public class LRCustomFields {
    Map<String, String> customFields;

    public void setCustomFields(Map<String, String> customFields) { this.customFields = customFields; }
}
