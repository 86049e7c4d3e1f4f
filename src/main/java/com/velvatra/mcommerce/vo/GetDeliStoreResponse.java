package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

/**
 * Base of the deli store-hours reply: the envelope plus a result code (1 parsed, 0 failed).
 */
public class GetDeliStoreResponse extends BaseResponse {
	private int code;

	public void setCode(int code) {
		this.code = code;
	}
}
