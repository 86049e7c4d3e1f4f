/*
 * Add-card reply; it adds nothing to the inherited success, message and code.
 */
package com.dravitro.wallet.objects;

public class WalletAddCardObject extends WalletBaseVO {
}
