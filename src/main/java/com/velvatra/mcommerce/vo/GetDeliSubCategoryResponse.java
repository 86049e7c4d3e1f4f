package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The subcategories of one deli category, in reply order, with a result code (1 parsed, 0 failed).
 */
public class GetDeliSubCategoryResponse extends BaseResponse {
	private int code;
	private final List<Object> itemVos = new ArrayList<>();

	public void setCode(int code) {
		this.code = code;
	}

	public List<Object> getItemVos() {
		return itemVos;
	}

	public void addItemVos(Object itemVo) {
		itemVos.add(itemVo);
	}
}
