// Stand-in for the barcode-scanning SDK's settings of one symbology.
package com.scandit.datacapture.barcode.data;

import java.util.HashSet;
import java.util.Set;

public class SymbologySettings {
    private final Set<String> enabledExtensions = new HashSet<>();
    private Set<Short> activeSymbolCounts;

    /**
     * Stored but never checked here, unlike the SDK: barcodes of any symbol count pass.
     */
    public void setActiveSymbolCounts(Set<Short> counts) {
        activeSymbolCounts = counts;
    }

    public void setExtensionEnabled(String extension, boolean enabled) {
        if (enabled) {
            enabledExtensions.add(extension);
        } else {
            enabledExtensions.remove(extension);
        }
    }

    public boolean isExtensionEnabled(String extension) {
        return enabledExtensions.contains(extension);
    }
}
