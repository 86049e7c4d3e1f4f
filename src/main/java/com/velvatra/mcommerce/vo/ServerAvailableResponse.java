/*
 * Carries one flag, mCommerceServerAvailable, which reads false unless it is set to true.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

public class ServerAvailableResponse extends BaseResponse {

	private boolean mCommerceServerAvailable;

	public boolean isMCommerceServerAvailable() {
		return mCommerceServerAvailable;
	}

	public void setMCommerceServerAvailable(boolean mCommerceServerAvailable) {
		this.mCommerceServerAvailable = mCommerceServerAvailable;
	}

}
