package com.velvatra.mcommerce.internalvos;

import com.velvatra.mcommerce.enums.AmountType;
import com.velvatra.mcommerce.enums.Symbology;

/**
 * What the add and remove item agents put in the scanItem URL: a barcode, or a PLU with a weight or
 * quantity, and the symbology it was scanned with.
 */
public class AddRemoveItemRequest {
    private String barcode;
    private Symbology symbology;
    private String plu;
    private AmountType amountType;
    private String amount;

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

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public AmountType getAmountType() {
        return amountType;
    }

    public void setAmountType(AmountType amountType) {
        this.amountType = amountType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
