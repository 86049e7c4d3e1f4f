package com.velvatra.mcommerce.vo;

/**
 * Whether the server added (or removed) one UPC of a scanMultipleItems upload.
 */
public class ItemAddRemoveSuccess {
	private String upc;
	private boolean itemAddOrRemoveSuccess;

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public void setItemAddOrRemoveSuccess(boolean itemAddOrRemoveSuccess) {
		this.itemAddOrRemoveSuccess = itemAddOrRemoveSuccess;
	}
}
