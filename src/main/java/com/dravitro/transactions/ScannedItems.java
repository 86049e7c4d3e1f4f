/*
 * Holds one scanned line of a receipt, with every value kept as the string received.
 * ReceiptsService fills it through the setters, and ReceiptsActivity passes the resulting list to
 * a ScannedItemsAdapter. The two SerializedName annotations map the snake_case and lowercase keys
 * for Gson-based reading.
 */
package com.dravitro.transactions;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ScannedItems {
    /**
     * When ReceiptsService fills these, a missing key becomes an empty string rather than null.
     */
    private String regularPrice;
    private String tax;
    private String savings;
    @SerializedName("product_abbreviation")
    private String productAbbreviation;
    @SerializedName("itemreceiptinfo")
    private String itemReceiptInfo;
    private String bonusBuySavings;
    private String priceYouPay;
    /**
     * Filled from the JSON key bottleDepositReceiptInfo, although the field and its accessors use
     * the shorter name.
     */
    private String bottleDeposit;

    public String getBottleDeposit() {
        return bottleDeposit;
    }

    public void setBottleDeposit(String bottleDepositReceiptInfo) {
        this.bottleDeposit = bottleDepositReceiptInfo;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(String regularPrice) {
        this.regularPrice = regularPrice;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getSavings() {
        return savings;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    public String getProductAbbreviation() {
        return productAbbreviation;
    }

    public void setProductAbbreviation(String productAbbreviation) {
        this.productAbbreviation = productAbbreviation;
    }

    public String getItemReceiptInfo() {
        return itemReceiptInfo;
    }

    public void setItemReceiptInfo(String itemReceiptInfo) {
        this.itemReceiptInfo = itemReceiptInfo;
    }

    public String getBonusBuySavings() {
        return bonusBuySavings;
    }

    public void setBonusBuySavings(String bonusBuySavings) {
        this.bonusBuySavings = bonusBuySavings;
    }

    public String getPriceYouPay() {
        return priceYouPay;
    }

    public void setPriceYouPay(String priceYouPay) {
        this.priceYouPay = priceYouPay;
    }
}
