// Stand-in for the barcode-scanning SDK's scan area. Fed barcodes count as inside it.
package com.scandit.datacapture.core.area;

import com.scandit.datacapture.core.common.geometry.SizeWithUnit;

public class RectangularLocationSelection {
    public final SizeWithUnit size;

    private RectangularLocationSelection(SizeWithUnit size) {
        this.size = size;
    }

    public static RectangularLocationSelection withSize(SizeWithUnit size) {
        return new RectangularLocationSelection(size);
    }
}
