/*
 * One wallet transaction: its amount, creation date as text, id and payment type.
 */
package com.dravitro.wallet.objects;

public class TransactionObject {
    /**
     * A double, so amounts such as 0.10 are binary approximations and need formatting before
     * display.
     */
    double amount;
    String createdDate;
    String transactionId;
    /**
     * The accessors expose this field as the payment type.
     */
    String tenderType;

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public String getCreatedDate() { return createdDate; }

    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }

    public String getTransactionId() { return transactionId; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getPaymentType() { return tenderType; }

    public void setPaymentType(String paymentType) { this.tenderType = paymentType; }
}
