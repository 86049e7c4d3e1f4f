/*
 * Result of a batch add or remove: one list of successes and three lists of ExceptionItem entries
 * for set-aside, age-restricted and general exceptions, each entry pairing a UPC with a cause
 * string. The class only holds the lists; it does not sort items between them or check that an
 * item appears in only one list.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

public class AddMultipleItemResponse extends BaseResponse {
	/**
	 * All four lists start null, not empty, and the setters keep the caller's reference without
	 * copying.
	 */
	private List<ItemAddRemoveSuccess> itemAddOrRemoveSuccessList;
	private List<ExceptionItem> setAsideItemList;
	private List<ExceptionItem> ageRestrictedItemList;
	private List<ExceptionItem> exceptionItemList;

	public List<ItemAddRemoveSuccess> getItemAddOrRemoveSuccessList() {
		return itemAddOrRemoveSuccessList;
	}

	public void setItemAddOrRemoveSuccessList(
			List<ItemAddRemoveSuccess> itemAddOrRemoveSuccessList) {
		this.itemAddOrRemoveSuccessList = itemAddOrRemoveSuccessList;
	}

	public List<ExceptionItem> getSetAsideItemList() {
		return setAsideItemList;
	}

	public void setSetAsideItemList(List<ExceptionItem> setAsideItemList) {
		this.setAsideItemList = setAsideItemList;
	}

	public List<ExceptionItem> getAgeRestrictedItemList() {
		return ageRestrictedItemList;
	}

	public void setAgeRestrictedItemList(
			List<ExceptionItem> ageRestrictedItemList) {
		this.ageRestrictedItemList = ageRestrictedItemList;
	}

	public List<ExceptionItem> getExceptionItemList() {
		return exceptionItemList;
	}

	public void setExceptionItemList(List<ExceptionItem> exceptionItemList) {
		this.exceptionItemList = exceptionItemList;
	}

}
