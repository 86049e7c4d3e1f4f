// Stand-in for the barcode-scanning SDK's barcode capture mode. A barcode from its context's camera
// is recognised when the mode is enabled and its symbology is; listeners get it on the frame thread.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.barcode.data.Barcode;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.barcode.feedback.BarcodeCaptureFeedback;
import com.scandit.datacapture.core.capture.DataCaptureContext;
import com.scandit.datacapture.core.data.FrameData;
import com.scandit.datacapture.core.source.CameraSettings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeCapture {
    private static final String REMOVE_LEADING_UPCA_ZERO = "remove_leading_upca_zero";

    private final BarcodeCaptureSettings settings;
    private final BarcodeCaptureFeedback feedback = new BarcodeCaptureFeedback();
    private final List<BarcodeCaptureListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;

    private BarcodeCapture(BarcodeCaptureSettings settings) {
        this.settings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext context, BarcodeCaptureSettings settings) {
        BarcodeCapture barcodeCapture = new BarcodeCapture(settings);
        context.addMode(barcodeCapture);
        return barcodeCapture;
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public void addListener(BarcodeCaptureListener listener) {
        listeners.add(listener);
        listener.onObservationStarted(this);
    }

    public void removeListener(BarcodeCaptureListener listener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BarcodeCaptureFeedback getFeedback() {
        return feedback;
    }

    /** A barcode in a frame of the context's camera, on the frame thread. */
    public void processFrame(String data, Symbology symbology, FrameData frameData) {
        if (!enabled || !settings.isSymbologyEnabled(symbology)) {
            return;
        }
        // A UPC-A read as 13-digit EAN-13 with a leading 0 is reported as its 12 digits.
        if (symbology == Symbology.EAN13_UPCA && data.length() == 13 && data.charAt(0) == '0'
                && settings.getSymbologySettings(symbology).isExtensionEnabled(REMOVE_LEADING_UPCA_ZERO)) {
            data = data.substring(1);
        }
        BarcodeCaptureSession session = new BarcodeCaptureSession(
                Collections.singletonList(new Barcode(data, symbology)));
        for (BarcodeCaptureListener listener : listeners) {
            listener.onBarcodeScanned(this, session, frameData);
        }
        for (BarcodeCaptureListener listener : listeners) {
            listener.onSessionUpdated(this, session, frameData);
        }
    }
}
