/*
 * Reply listing the wallet's saved payment cards; the accessors call the list cardsList, while the
 * field is named paymentMethodResponse.
 */
package com.dravitro.wallet.objects;

import java.util.List;

public class WalletRetrieveCardsObject extends WalletBaseVO {
    List<PaymentCardObject> paymentMethodResponse;

    public List<PaymentCardObject> getCardsList() { return paymentMethodResponse; }

    public void setCardsList(List<PaymentCardObject> cardsList) { this.paymentMethodResponse = cardsList; }
}
