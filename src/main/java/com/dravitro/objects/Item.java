/*
 * Plain data holder for one scanned item. It pairs the UPC and its barcode symbology with price
 * texts, a description, price messages and an availability flag. It has no logic: each getter
 * returns exactly what was last set, and null if nothing was.
 */
package com.dravitro.objects;

import com.velvatra.mcommerce.enums.Symbology;

public class Item {
    /**
     * Prices and messages are kept as strings, and no parsing or formatting happens here.
     */
    private String itemUPC;
    private String itemPrice;
    private Symbology symbology;
    private String itemPriceWithCard;
    private String itemDescription;
    private String salePriceMsg;
    /**
     * Boxed Boolean, so it is null until set. Unboxing the getter's result into a primitive
     * boolean throws a NullPointerException in that case.
     */
    private Boolean isItemAvailable;
    private String regPriceMessage;

    public String getSalePriceMsg() {
        return salePriceMsg;
    }

    public void setSalePriceMsg(String salePriceMsg) {
        this.salePriceMsg = salePriceMsg;
    }

    public String getRegPriceMessage() {
        return regPriceMessage;
    }

    public void setRegPriceMessage(String regPriceMessage) {
        this.regPriceMessage = regPriceMessage;
    }

    public Boolean getItemAvailable() {
        return isItemAvailable;
    }

    public void setItemAvailable(Boolean itemAvailable) {
        isItemAvailable = itemAvailable;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getItemPriceWithCard() {
        return itemPriceWithCard;
    }

    public void setItemPriceWithCard(String itemPriceWithCard) {
        this.itemPriceWithCard = itemPriceWithCard;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public void setSymbology(Symbology symbology) {
        this.symbology = symbology;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemUPC() {
        return itemUPC;
    }

    public void setItemUPC(String itemUPC) {
        this.itemUPC = itemUPC;
    }
}
