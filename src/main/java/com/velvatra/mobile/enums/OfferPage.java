package com.velvatra.mobile.enums;

/**
 * Enum which distinguish targetted offers pagination.
 * <p/>
 * Valid values are:
 * <p/>
 * {@value #NONE}
 * <p/>
 * {@value #SAME}
 * <p/>
 * {@value #FIRST}
 * <p/>
 * {@value #PREVIOUS}
 * <p/>
 * {@value #NEXT}
 */
public enum OfferPage {
    /**
     * Paging choices for a targeted offers request.
     */
    NONE, SAME, FIRST, PREVIOUS, NEXT
}
