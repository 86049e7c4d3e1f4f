// Stand-in for the barcode-scanning SDK's capture context: joins a frame source (Camera) to the
// capture modes. The licence key is taken as given; nothing checks it.
package com.scandit.datacapture.core.capture;

import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.data.FrameData;
import com.scandit.datacapture.core.source.Camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCaptureContext {
    private final List<BarcodeCapture> modes = new CopyOnWriteArrayList<>();

    private DataCaptureContext() {
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext();
    }

    public void setFrameSource(Camera camera) {
        camera.setContext(this);
    }

    public void addMode(BarcodeCapture mode) {
        modes.add(mode);
    }

    public void removeMode(BarcodeCapture mode) {
        modes.remove(mode);
    }

    /** A frame of the frame source, on its frame thread. */
    public void processFrame(String data, Symbology symbology, FrameData frameData) {
        for (BarcodeCapture mode : modes) {
            mode.processFrame(data, symbology, frameData);
        }
    }
}
