/*
 * Reply listing past wallet transactions as TransactionObject entries; the accessors call the list
 * transactionsList, while the field is named transactionHistoryList.
 */
package com.dravitro.wallet.objects;

import java.util.List;

public class WalletRetrieveTransactionsObject extends WalletBaseVO {
    List<TransactionObject> transactionHistoryList;

    public List<TransactionObject> getTransactionsList() { return transactionHistoryList; }

    public void setTransactionsList(List<TransactionObject> transactionsList) { this.transactionHistoryList = transactionsList; }
}
