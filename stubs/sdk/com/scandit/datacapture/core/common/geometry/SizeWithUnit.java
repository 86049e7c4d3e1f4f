// Stand-in for the barcode-scanning SDK's size (width, height) with units.
package com.scandit.datacapture.core.common.geometry;

public class SizeWithUnit {
    public final FloatWithUnit width;
    public final FloatWithUnit height;

    public SizeWithUnit(FloatWithUnit width, FloatWithUnit height) {
        this.width = width;
        this.height = height;
    }
}
