/*
 * One page of offer media for a customer, with hasNextPage and hasPreviousPage flags and a
 * weekeding string. Each member is a plain field with a getter and setter.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

public class GetOffersResponse extends BaseResponse {

	private String customerId;
	/**
	 * Both paging flags are independent booleans that default to false; nothing here keeps them
	 * consistent with the size of offerMedia.
	 */
	private boolean hasNextPage;
	private boolean hasPreviousPage;
	private List<OfferMedia> offerMedia;
	private String weekeding;

	public List<OfferMedia> getOfferMedia() {
		return offerMedia;
	}

	public void setOfferMedia(List<OfferMedia> offerMedia) {
		this.offerMedia = offerMedia;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public String getWeekeding() {
		return weekeding;
	}

	public void setWeekeding(String weekeding) {
		this.weekeding = weekeding;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
