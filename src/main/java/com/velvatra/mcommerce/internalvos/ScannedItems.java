package com.velvatra.mcommerce.internalvos;

/**
 * One queued offline scan. Gson writes it into the scanMultipleItems body, so the field names are
 * the JSON keys.
 */
public class ScannedItems {
    private String barCode;
    private String symbology;
    private String scanAction;
    private String badBarcode;
    private String weight;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setSymbology(String symbology) {
        this.symbology = symbology;
    }

    public void setScanAction(String scanAction) {
        this.scanAction = scanAction;
    }

    public void setBadBarcode(String badBarcode) {
        this.badBarcode = badBarcode;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
