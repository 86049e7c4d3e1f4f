// Stand-in for the barcode-scanning SDK's camera preview view. It shows nothing.
package com.scandit.datacapture.core.ui;

import android.content.Context;
import android.view.View;

import com.scandit.datacapture.core.capture.DataCaptureContext;

public class DataCaptureView extends View {
    private DataCaptureView(Context context) {
        super(context);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context);
    }
}
