// Stand-in for the barcode-scanning SDK's barcode capture settings.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.barcode.data.SymbologySettings;
import com.scandit.datacapture.core.area.RectangularLocationSelection;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class BarcodeCaptureSettings {
    private final Set<Symbology> enabledSymbologies = EnumSet.noneOf(Symbology.class);
    private final Map<Symbology, SymbologySettings> symbologySettings = new EnumMap<>(Symbology.class);
    private RectangularLocationSelection locationSelection;

    public void enableSymbology(Symbology symbology, boolean enabled) {
        if (enabled) {
            enabledSymbologies.add(symbology);
        } else {
            enabledSymbologies.remove(symbology);
        }
    }

    boolean isSymbologyEnabled(Symbology symbology) {
        return enabledSymbologies.contains(symbology);
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        return symbologySettings.computeIfAbsent(symbology, s -> new SymbologySettings());
    }

    /**
     * Kept but never applied, so every barcode counts as inside it, unlike the SDK, which reports
     * only barcodes inside this area.
     */
    public void setLocationSelection(RectangularLocationSelection locationSelection) {
        this.locationSelection = locationSelection;
    }
}
