// Stand-in for the barcode-scanning SDK's value with a unit.
package com.scandit.datacapture.core.common.geometry;

public class FloatWithUnit {
    public final float value;
    public final MeasureUnit unit;

    public FloatWithUnit(float value, MeasureUnit unit) {
        this.value = value;
        this.unit = unit;
    }
}
