// Stand-in for the barcode-scanning SDK's scan feedback (sound/vibration). Here it plays nothing.
package com.scandit.datacapture.core.common.feedback;

public class Feedback {
}
