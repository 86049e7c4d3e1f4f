/*
 * Holds a decoded barcode string and its symbology on top of BaseResponse's fields, through plain
 * getters and setters with no checks, so either value may be null.
 */
package com.velvatra.scanner.vo;

import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mobile.vo.BaseResponse;

public class ScannerDecodeResponse extends BaseResponse {
    private String barcode;
    private Symbology symbology;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public void setSymbology(Symbology symbology) {
        this.symbology = symbology;
    }
}
