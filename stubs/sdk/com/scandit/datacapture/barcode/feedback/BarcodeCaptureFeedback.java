// Stand-in for the barcode-scanning SDK's feedback of a barcode capture on success.
package com.scandit.datacapture.barcode.feedback;

import com.scandit.datacapture.core.common.feedback.Feedback;

public class BarcodeCaptureFeedback {
    private Feedback success;

    public void setSuccess(Feedback feedback) {
        success = feedback;
    }
}
