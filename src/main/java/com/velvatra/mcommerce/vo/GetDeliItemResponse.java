package com.velvatra.mcommerce.vo;

import com.dravitro.deliorder.models.DeliItemListModel;
import com.velvatra.mobile.vo.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one deli subcategory, in reply order, with a result code (1 parsed, 0 failed).
 */
public class GetDeliItemResponse extends BaseResponse {
	private int code;
	private final List<DeliItemListModel> deliItemList = new ArrayList<>();

	public void setCode(int code) {
		this.code = code;
	}

	public List<DeliItemListModel> getDeliItemList() {
		return deliItemList;
	}

	/** Adds one item; the service calls it once per item of the reply. */
	public void setDeliItemList(DeliItemListModel deliItem) {
		deliItemList.add(deliItem);
	}
}
