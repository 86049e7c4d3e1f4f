// Stand-in for the barcode-scanning SDK's camera frame handed to capture listeners. It carries no image.
package com.scandit.datacapture.core.data;

public interface FrameData {
}
