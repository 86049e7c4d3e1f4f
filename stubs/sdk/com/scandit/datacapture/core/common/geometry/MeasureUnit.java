// Stand-in for the barcode-scanning SDK's unit of a measure.
package com.scandit.datacapture.core.common.geometry;

public enum MeasureUnit {
    FRACTION
}
