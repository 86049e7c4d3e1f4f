/*
 * Result of removing one scanned item, with the same members as AddItemResponse: the item data in
 * itemVo and a repeatScan flag that defaults to false.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mobile.vo.BaseResponse;

public class RemoveItemResponse extends BaseResponse {
	private boolean repeatScan;

	private ItemVo itemVo;

	public boolean isRepeatScan() {
		return repeatScan;
	}

	public void setRepeatScan(boolean repeatScan) {
		this.repeatScan = repeatScan;
	}

	public ItemVo getItemVo() {
		return itemVo;
	}

	public void setItemVo(ItemVo itemVo) {
		this.itemVo = itemVo;
	}

}
