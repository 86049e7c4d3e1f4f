// Stand-in for the barcode-scanning SDK's frame source (camera) state.
package com.scandit.datacapture.core.source;

public enum FrameSourceState {
    ON, OFF
}
