// Stand-in for the barcode-scanning SDK's camera settings.
package com.scandit.datacapture.core.source;

public class CameraSettings {
    boolean shouldPreferSmoothAutoFocus;

    public void setShouldPreferSmoothAutoFocus(boolean prefer) {
        shouldPreferSmoothAutoFocus = prefer;
    }
}
