// Stand-in for the barcode-scanning SDK's recognised barcode.
package com.scandit.datacapture.barcode.data;

public class Barcode {
    private final String data;
    private final Symbology symbology;

    public Barcode(String data, Symbology symbology) {
        this.data = data;
        this.symbology = symbology;
    }

    public String getData() {
        return data;
    }

    public Symbology getSymbology() {
        return symbology;
    }
}
