package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

/**
 * Images and descriptions for a list of UPCs, in request order, with the service type
 * ("add_item", "shopping_cart" or "deli_order_ahead") that the request named.
 */
public class GetItemMasterResponse extends BaseResponse {
	private String serviceType;
	private List<ItemMasterVO> itemVos;

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public List<ItemMasterVO> getItemVos() {
		return itemVos;
	}

	public void setItemVos(List<ItemMasterVO> itemVos) {
		this.itemVos = itemVos;
	}
}
