/*
 * Plain constants with no fields; reordering them changes every ordinal.
 */
package com.velvatra.mcommerce.enums;

/**
 * Barcode symbology values.
 */
public enum Symbology {
    UNKNOWN,
    KEYED,
    UPCA,
    UPCE,
    EAN13,
    EAN8,
    CODE128,
    CODE39,
    UPCEAN

}
