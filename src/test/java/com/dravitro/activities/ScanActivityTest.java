/*
 * Starts ScanActivity under Robolectric in one of its scan modes and feeds barcodes through
 * Camera.getDefaultCamera().scan. It then checks what the activity set before finishing: the
 * result code, the barcode extra and the symbology extra. open grants the camera first, so only
 * the last test, which builds the activity itself, sees the screen start without that permission.
 * Every scan is followed by idling the main looper, so whatever the scanner posted runs before the
 * asserts.
 */
package com.dravitro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.source.Camera;
import com.telrovan.mcscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The scan screen that registration and checkout open for a result, fed through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private static ScanActivity open(int scanMode) {
        // The camera is granted before the build, so the screen starts with the camera instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra(ScanActivity.SCAN_MODE, scanMode);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** Registration's card scan: a UPC-A card read as 13-digit EAN-13 comes back as its 12 digits and closes the screen. */
    @Test
    public void loyaltyCardScanReturnsTheCard() {
        ScanActivity scan = open(ScanActivity.LOYALTY_CARD_MODE);

        // The 13-digit value begins with 0, and the screen returns 440012345674 with that leading
        // zero dropped.
        Camera.getDefaultCamera().scan("0440012345674", Symbology.EAN13_UPCA);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("440012345674", result.getStringExtra(ScanActivity.BARCODE_VALUE_KEY));
        // The symbology extra is the screen's own family name, UPCEAN, not the name of the enum
        // passed to scan.
        assertEquals("UPCEAN", result.getStringExtra(ScanActivity.SYMBOLOGY_VALUE_KEY));
    }

    /** Checkout's scan shows the end-of-order panel, ignores a symbology the scanner leaves off, and returns the checkout code. */
    @Test
    public void checkoutScanReturnsTheCheckoutBarcode() {
        ScanActivity scan = open(ScanActivity.CHECKOUT_MODE);
        // Checkout mode shows the checkout panel in place of the description from the moment the
        // screen is created.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_view_checkout_layout).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.scan_desc).getVisibility());
        // The expected code is read from the app's resources, so the test follows whatever value
        // is configured there.
        String checkoutBarcode = scan.getString(R.string.checkout_barcode);

        // The same text is sent as a QR code first, so the test passes only if the screen decides
        // by symbology and not by value alone.
        Camera.getDefaultCamera().scan(checkoutBarcode, Symbology.QR);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.isFinishing());

        Camera.getDefaultCamera().scan(checkoutBarcode, Symbology.CODE128);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(checkoutBarcode, shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.BARCODE_VALUE_KEY));
        // Here the symbology extra is the enum's own name, unlike the UPCEAN returned by the card
        // scan.
        assertEquals("CODE128", shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.SYMBOLOGY_VALUE_KEY));
    }

    /** With nothing decoded for 45 s the screen closes by itself and hands back no barcode. */
    @Test
    public void closesAfterTimeoutWithoutResult() {
        ScanActivity scan = open(ScanActivity.LOYALTY_CARD_MODE);

        // idleFor advances the looper clock, so the 45 s timer is reached without real waiting.
        // After 44 s the screen is still open, proving the timer did not fire early; one more
        // second proves it fires at 45 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(scan.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(scan.isFinishing());
        // A timeout sets RESULT_CANCELED with no intent at all, so a caller finds no barcode extra
        // rather than an empty one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());
    }

    /** Without the camera yet, the screen stays open behind the permission prompt and scans once the camera is allowed. */
    @Test
    public void scansOnceTheCameraIsAllowed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra(ScanActivity.SCAN_MODE, ScanActivity.LOYALTY_CARD_MODE);
        // The activity is built here without the grant that open() gives, so the screen starts
        // without the camera.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity scan = controller.get();

        // Pausing is what the permission prompt does to the screen, and the screen has to stay
        // open through it.
        controller.pause();
        assertFalse(scan.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Resuming after the grant is when the screen picks up the camera, so scanning then works
        // without rebuilding the activity.
        controller.resume();

        Camera.getDefaultCamera().scan("0440012345674", Symbology.EAN13_UPCA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("440012345674", shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.BARCODE_VALUE_KEY));
    }
}
