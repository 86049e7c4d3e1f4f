/*
 * Pairs the UPC string of a scanned item with a free-text cause; both start null and are stored
 * without checks.
 */
package com.velvatra.mcommerce.vo;

public class ExceptionItem {
	private String scannedItemUpc;
	private String exceptionCause;

	public String getScannedItemUpc() {
		return scannedItemUpc;
	}

	public void setScannedItemUpc(String scannedItemUpc) {
		this.scannedItemUpc = scannedItemUpc;
	}

	public String getExceptionCause() {
		return exceptionCause;
	}

	public void setExceptionCause(String exceptionCause) {
		this.exceptionCause = exceptionCause;
	}

}
