/*
 * Create-customer reply; it holds only the inherited success, message and code.
 */
package com.dravitro.wallet.objects;

public class WalletCreateCustomerObject extends WalletBaseVO {
}
