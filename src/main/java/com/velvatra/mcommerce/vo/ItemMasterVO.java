package com.velvatra.mcommerce.vo;

/**
 * Fields have package access, so any class in this package can read or write them without the
 * accessors.
 */
public class ItemMasterVO {
	String itemUPC;
	String itemUrl;
	/**
	 * Kept as a String and not checked against any list of codes here.
	 */
	String itemErrorCode;
	/**
	 * The accessors for both descriptions use LongDesc and ShortDesc, not the full field names;
	 * callers must use those names.
	 */
	String itemLongDescription;
	String itemShortDescription;

	/**
	 * Used to set item upc
	 * 
	 * @param itemUPC
	 */
	public void setItemUPC(String itemUPC) {
		this.itemUPC = itemUPC;
	}

	/**
	 * returns a item upc
	 * 
	 * @return
	 */
	public String getItemUPC() {
		return this.itemUPC;
	}

	/**
	 * sets an item url
	 * 
	 * @param itemUrl
	 */
	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	/**
	 * returns a item url
	 * 
	 * @return
	 */
	public String getItemUrl() {
		return this.itemUrl;
	}

	/**
	 * sets an item error code
	 * 
	 * @param itemErrorCode
	 */
	public void setItemErrorCode(String itemErrorCode) {
		this.itemErrorCode = itemErrorCode;
	}

	/**
	 * returns an item error code
	 * 
	 * @return
	 */
	public String getItemErrorCode() {
		return this.itemErrorCode;
	}

	/**
	 * sets an item long description
	 * 
	 * @param itemLongDescription
	 */
	public void setItemLongDesc(String itemLongDescription) {
		this.itemLongDescription = itemLongDescription;
	}

	/**
	 * returns an item long description
	 * 
	 * @return
	 */
	public String getItemLongDesc() {
		return this.itemLongDescription;
	}

	/**
	 * sets an item short description
	 * 
	 * @param itemShortDescription
	 */
	public void setItemShortDesc(String itemShortDescription) {
		this.itemShortDescription = itemShortDescription;
	}

	/**
	 * returns an item short description
	 * 
	 * @return
	 */
	public String getItemShortDesc() {
		return this.itemShortDescription;
	}

}
