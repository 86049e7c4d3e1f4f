/*
 * Configures barcode scanning with the Scandit data capture library. Each instance gets its own
 * capture context built from a license key string resource, and one static settings object is
 * shared by every instance. initScanditScanner must run first, since it creates the context and
 * makes sure the settings exist; getDataCaptureView and getBarcodeCaptureInstance then bind to
 * that context. The settings enable five linear symbologies, disable the others listed, limit Code
 * 128 to 4 through 50 symbols, turn on an EAN-13/UPC-A extension and restrict scanning to a
 * rectangle 70% wide and 50% tall.
 */
package com.dravitro.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.telrovan.mcscan.R;
import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.barcode.data.SymbologySettings;
import com.scandit.datacapture.core.area.RectangularLocationSelection;
import com.scandit.datacapture.core.capture.DataCaptureContext;
import com.scandit.datacapture.core.common.feedback.Feedback;
import com.scandit.datacapture.core.common.geometry.FloatWithUnit;
import com.scandit.datacapture.core.common.geometry.MeasureUnit;
import com.scandit.datacapture.core.common.geometry.SizeWithUnit;
import com.scandit.datacapture.core.ui.DataCaptureView;

import java.util.Arrays;
import java.util.HashSet;

public class Scanner {
    public static String TAG = "SCANDIT";
    /**
     * Extension name passed to the EAN-13/UPC-A symbology settings by removeUPCALeadingZero.
     */
    private static String UPCA_LEADING_ZERO = "remove_leading_upca_zero";
    /**
     * Built once by setScannerSettings and kept for the life of the process; every BarcodeCapture
     * from any Scanner uses this same object, so a change to it affects them all.
     */
    private static BarcodeCaptureSettings settings; //this is static to persist/save settings here for global change
    /**
     * Null until initScanditScanner runs; getBarcodeCaptureInstance checks for this and returns
     * null.
     */
    public DataCaptureContext dataCaptureContext;

    public void initScanditScanner(Context activity) {
        // Each call replaces the context with a new one, while the settings are built only on the
        // first call in the process.
        dataCaptureContext = DataCaptureContext.forLicenseKey(activity.getString(R.string.scandit_release_license_key));
        setScannerSettings();
    }

    /**
     * A null context returns false instead of throwing; otherwise the result is true only while
     * the CAMERA permission is granted.
     */
    public static boolean isCameraPermissionGranted(Context context) {
        if (context == null) {
            return false;
        }

        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public DataCaptureView getDataCaptureView(Context context) {
        // A null context yields null, so callers must check the result before using the view.
        if (context == null) {
            return null;
        }

        return DataCaptureView.newInstance(context, dataCaptureContext);
    }

    public BarcodeCapture getBarcodeCaptureInstance() {
        if (dataCaptureContext == null) {
            Logger.logError(TAG, "Data Capture Instance is NULL");
            return null;
        }

        // Reads the shared static settings, so initScanditScanner or setScannerSettings must have
        // run for them to exist.
        BarcodeCapture barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, settings);
        // Replaces the default success feedback with a Feedback made by its no-argument
        // constructor.
        barcodeCapture.getFeedback().setSuccess(new Feedback());
        return barcodeCapture;
    }

    public static void setScannerSettings() {

        // Later calls return at once, so edits below take effect only on the first call in a fresh
        // process.
        if (settings != null) { //dont reinitialize.
            return;
        }

        settings = new BarcodeCaptureSettings();
        // These five symbologies are enabled, and every symbology set after this block is
        // explicitly disabled.
        settings.enableSymbology(Symbology.EAN13_UPCA, true);
        settings.enableSymbology(Symbology.EAN8, true);
        settings.enableSymbology(Symbology.UPCE, true);
        settings.enableSymbology(Symbology.CODE39, true);
        settings.enableSymbology(Symbology.CODE128, true);

        settings.enableSymbology(Symbology.CODE93, false);
        settings.enableSymbology(Symbology.CODE25, false);
        settings.enableSymbology(Symbology.CODABAR, false);
        settings.enableSymbology(Symbology.CODE11, false);
        settings.enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, false);
        settings.enableSymbology(Symbology.MSI_PLESSEY, false);
        settings.enableSymbology(Symbology.GS1_DATABAR, false);

        settings.enableSymbology(Symbology.GS1_DATABAR, false);
        settings.enableSymbology(Symbology.GS1_DATABAR_EXPANDED, false);
        settings.enableSymbology(Symbology.GS1_DATABAR_LIMITED, false);
        settings.enableSymbology(Symbology.AZTEC, false);
        settings.enableSymbology(Symbology.MAXI_CODE, false);
        settings.enableSymbology(Symbology.QR, false);
        settings.enableSymbology(Symbology.DATA_MATRIX, false);
        settings.enableSymbology(Symbology.PDF417, false);
        settings.enableSymbology(Symbology.MICRO_PDF417, false);
        settings.enableSymbology(Symbology.RM4SCC, false);
        settings.enableSymbology(Symbology.KIX, false);

        // All three helpers dereference the static settings, so they must run after it is assigned
        // above.
        removeUPCALeadingZero();
        addSymbolCount();
        enableScanArea();
    }

    private static void addSymbolCount() {
        // Holds every count from 4 to 50 inclusive, 47 values, boxed as Short because
        // setActiveSymbolCounts takes a set of Short.
        HashSet<Short> supportedSymbolCounts = new HashSet<>(
                Arrays.asList(Short.valueOf((short) 4),
                        Short.valueOf((short) 5),
                        Short.valueOf((short) 6),
                        Short.valueOf((short) 7),
                        Short.valueOf((short) 8),
                        Short.valueOf((short) 9),
                        Short.valueOf((short) 10),
                        Short.valueOf((short) 11),
                        Short.valueOf((short) 12),
                        Short.valueOf((short) 13),
                        Short.valueOf((short) 14),
                        Short.valueOf((short) 15),
                        Short.valueOf((short) 16),
                        Short.valueOf((short) 17),
                        Short.valueOf((short) 18),
                        Short.valueOf((short) 19),
                        Short.valueOf((short) 20),
                        Short.valueOf((short) 21),
                        Short.valueOf((short) 22),
                        Short.valueOf((short) 23),
                        Short.valueOf((short) 24),
                        Short.valueOf((short) 25),
                        Short.valueOf((short) 26),
                        Short.valueOf((short) 27),
                        Short.valueOf((short) 28),
                        Short.valueOf((short) 29),
                        Short.valueOf((short) 30),
                        Short.valueOf((short) 31),
                        Short.valueOf((short) 32),
                        Short.valueOf((short) 33),
                        Short.valueOf((short) 34),
                        Short.valueOf((short) 35),
                        Short.valueOf((short) 36),
                        Short.valueOf((short) 37),
                        Short.valueOf((short) 38),
                        Short.valueOf((short) 39),
                        Short.valueOf((short) 40),
                        Short.valueOf((short) 41),
                        Short.valueOf((short) 42),
                        Short.valueOf((short) 43),
                        Short.valueOf((short) 44),
                        Short.valueOf((short) 45),
                        Short.valueOf((short) 46),
                        Short.valueOf((short) 47),
                        Short.valueOf((short) 48),
                        Short.valueOf((short) 49),
                        Short.valueOf((short) 50)
                )
        );

        // Only Code 128 gets this symbol-count restriction; the other enabled symbologies keep the
        // library defaults.
        SymbologySettings symbologySettings = settings.getSymbologySettings(Symbology.CODE128);
        symbologySettings.setActiveSymbolCounts(supportedSymbolCounts);
    }

    private static void removeUPCALeadingZero() {
        SymbologySettings symbologySettings = settings.getSymbologySettings(Symbology.EAN13_UPCA);
        // Turns on the extension named by UPCA_LEADING_ZERO for the combined EAN-13/UPC-A
        // symbology only.
        symbologySettings.setExtensionEnabled(UPCA_LEADING_ZERO, true);
    }


    private static void enableScanArea() {
        // FRACTION sizes are relative to the capture view, so the area stays 70% of its width and
        // 50% of its height on any screen.
        FloatWithUnit width = new FloatWithUnit(0.7f, MeasureUnit.FRACTION);
        FloatWithUnit height = new FloatWithUnit(0.5f, MeasureUnit.FRACTION);
        SizeWithUnit size = new SizeWithUnit(width, height);

        // Barcodes outside this rectangle are not selected for capture.
        RectangularLocationSelection locationSelection = RectangularLocationSelection.withSize(size);
        settings.setLocationSelection(locationSelection);
    }

}
