/*
 * Holds one receipt for ReceiptsActivity, with success and message inherited from BaseResponse.
 * ReceiptsService fills it field by field through the setters from a JSON object, and the
 * SerializedName annotations map the snake_case keys for Gson-based reading. Amounts and dates
 * stay as the strings received, and ReceiptsActivity parses the amounts when it displays them.
 */
package com.dravitro.transactions;

import com.google.gson.annotations.SerializedName;
import com.velvatra.mobile.vo.BaseResponse;

import java.util.List;

@SuppressWarnings("unused")
public class ReceiptsDetails extends BaseResponse {
	/**
	 * ReceiptsService reads this with optLong, so a missing trip_id gives 0.
	 */
	@SerializedName("trip_id")
	private long tripId;
	@SerializedName("store_id")
	private String storeId;
	@SerializedName("trip_date")
	private String tripDate;
	/**
	 * Net, gross and tax are decimal strings, and the activity derives its savings figure from
	 * them.
	 */
	@SerializedName("net_total")
	private String netTotal;
	private String tax;
	@SerializedName("gross_total")
	private String grossTotal;
	/**
	 * The activity shows its own savings figure computed from gross, net and tax, not this value.
	 */
	private String savings;
	private String phoneNumber;
	private String addressline1;
	private String city;
	private String state;
	private String zipCode;
	/**
	 * Set only when the response lists at least one item, so it stays null on the unsuccessful
	 * result.
	 */
	private List<ScannedItems> scannedItems;

	public long getTripId() {
		return tripId;
	}
	public void setTripId(long tripId) {
		this.tripId = tripId;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getTripDate() {
		return tripDate;
	}
	public void setTripDate(String tripDate) {
		this.tripDate = tripDate;
	}
	public String getNetTotal() {
		return netTotal;
	}
	public void setNetTotal(String netTotal) {
		this.netTotal = netTotal;
	}
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public String getGrossTotal() {
		return grossTotal;
	}
	public void setGrossTotal(String grossTotal) {
		this.grossTotal = grossTotal;
	}
	public String getSavings() {
		return savings;
	}
	public void setSavings(String savings) {
		this.savings = savings;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getAddressline1() {
		return addressline1;
	}
	public void setAddressline1(String addressline1) {
		this.addressline1 = addressline1;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public List<ScannedItems> getScannedItems() {
		return scannedItems;
	}

	public void setScannedItems(List<ScannedItems> scannedItems) {
		this.scannedItems = scannedItems;
	}
}
