// Stand-in for the barcode-scanning SDK's camera torch state.
package com.scandit.datacapture.core.source;

public enum TorchState {
    ON, OFF
}
