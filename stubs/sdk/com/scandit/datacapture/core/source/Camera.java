// Stand-in for the barcode-scanning SDK's device camera, the frame source of a capture context.
// There is no camera here: scan(data, symbology) stands for a barcode coming into view. Like the
// SDK, the camera runs state switches, their callbacks and the capture listeners on its own frame
// thread, never on the caller's.
package com.scandit.datacapture.core.source;

import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.capture.DataCaptureContext;
import com.scandit.datacapture.core.common.async.Callback;
import com.scandit.datacapture.core.data.FrameData;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Camera {
    private static final Camera DEFAULT_CAMERA = new Camera();
    private static final ExecutorService FRAME_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "camera-frames");
        thread.setDaemon(true);
        return thread;
    });

    private volatile FrameSourceState state = FrameSourceState.OFF;
    private volatile TorchState desiredTorchState = TorchState.OFF;
    private volatile DataCaptureContext context;
    private CameraSettings settings;

    private Camera() {
    }

    public static Camera getDefaultCamera() {
        return DEFAULT_CAMERA;
    }

    public void applySettings(CameraSettings settings) {
        this.settings = settings;
    }

    public TorchState getDesiredTorchState() {
        return desiredTorchState;
    }

    public void setDesiredTorchState(TorchState torchState) {
        desiredTorchState = torchState;
    }

    /** The switch and then the callback run on the frame thread, after what was queued before. */
    public void switchToDesiredState(final FrameSourceState desiredState, final Callback<Boolean> callback) {
        FRAME_THREAD.execute(() -> {
            state = desiredState;
            if (callback != null) {
                callback.run(true);
            }
        });
    }

    /** Called by DataCaptureContext.setFrameSource: frames go to that context from now on. */
    public void setContext(DataCaptureContext context) {
        this.context = context;
    }

    /**
     * Shows a barcode to the camera. On the frame thread, after what was queued before, a camera
     * that is on hands it to the capture modes of its context; returns once they have handled it.
     */
    public void scan(final String data, final Symbology symbology) {
        try {
            FRAME_THREAD.submit(() -> {
                DataCaptureContext current = context;
                if (state == FrameSourceState.ON && current != null) {
                    current.processFrame(data, symbology, new FrameData() { });
                }
            }).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
