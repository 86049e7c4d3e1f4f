/*
 * Cart snapshot: the item list plus totals, tax, savings and a tax disclaimer, with an
 * isTaxSupported flag. The amounts are all strings, so this class does no arithmetic or rounding
 * and does not check that netTotalWithTax equals netTotal plus tax. Each value is returned exactly
 * as set.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

public class GetShoppingCartResponse extends BaseResponse {
	private String netTotal;
	private String netTotalWithTax;
	private String tax;
	private String totalSavings;
	private String targetedCouponSavings;
	private List<ItemVo> itemVos;
	private String taxDisclaimer;
	/**
	 * The field carries an is prefix, but its accessors are isTaxSupported and setTaxSupported,
	 * which gives a bean property named taxSupported; it defaults to false.
	 */
	private boolean isTaxSupported;

	public String getNetTotal() {
		return netTotal;
	}

	public void setNetTotal(String netTotal) {
		this.netTotal = netTotal;
	}

	public String getNetTotalWithTax() {
		return netTotalWithTax;
	}

	public void setNetTotalWithTax(String netTotalWithTax) {
		this.netTotalWithTax = netTotalWithTax;
	}

	public String getTotalSavings() {
		return totalSavings;
	}

	public void setTotalSavings(String totalSavings) {
		this.totalSavings = totalSavings;
	}

	public String getTargetedCouponSavings() {
		return targetedCouponSavings;
	}

	public void setTargetedCouponSavings(String targetedCouponSavings) {
		this.targetedCouponSavings = targetedCouponSavings;
	}

	public boolean isTaxSupported() {
		return isTaxSupported;
	}

	public void setTaxSupported(boolean isTaxSupported) {
		this.isTaxSupported = isTaxSupported;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getTaxDisclaimer() {
		return taxDisclaimer;
	}

	public void setTaxDisclaimer(String taxDisclaimer) {
		this.taxDisclaimer = taxDisclaimer;
	}

	public List<ItemVo> getItemVos() {
		return itemVos;
	}

	public void setItemVos(List<ItemVo> itemVos) {
		this.itemVos = itemVos;
	}

}
