/*
 * Runs a full-screen camera barcode scanner whose layout and analytics depend on a scan mode
 * passed in the launching intent. onCreate builds the scanner and views, and onResume opens the
 * camera once the camera permission is held, asking for it first when Utility.ifM() is true. The
 * first newly recognised barcode is passed from the capture callback to the UI thread, returned to
 * the caller as intent extras, and the screen closes. A 45-second timeout, the cancel controls,
 * back navigation and onStop all route through checkIfShouldUpdateCart, which sets the activity
 * result. Rapid-scan state is held in a static flag, so it is shared by every instance and reset
 * in onCreate.
 */
package com.dravitro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.tutorials.overlays.ScanPageTutorial;
import com.dravitro.util.AppController;
import com.dravitro.util.Logger;
import com.dravitro.util.Scanner;
import com.dravitro.util.Utility;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.scanner.vo.ScannerDecodeResponse;
import com.telrovan.mcscan.R;
import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.barcode.capture.BarcodeCaptureListener;
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSession;
import com.scandit.datacapture.barcode.data.Barcode;
import com.scandit.datacapture.core.common.async.Callback;
import com.scandit.datacapture.core.data.FrameData;
import com.scandit.datacapture.core.source.Camera;
import com.scandit.datacapture.core.source.CameraSettings;
import com.scandit.datacapture.core.source.FrameSourceState;
import com.scandit.datacapture.core.source.TorchState;

import java.util.HashMap;
import java.util.Map;

public class ScanActivity extends BaseActivity implements BarcodeCaptureListener, View.OnClickListener {
	private static final String TAG = "ScanActivity";
	private static final int TIMEOUT_CANCEL_SCANNING = 45000;
	/**
	 * Static, so the value outlives an instance; onCreate clears it so each new screen starts with
	 * rapid scan off.
	 */
	private static boolean isRapidScanOn;
	private static boolean isScreenPaused;
	public static final int ADD_REMOVE_MODE = 1003;
	public static final int CHECKOUT_MODE = 1002;
	public static final String BARCODE_VALUE_KEY = "barcode";
	public static final String SYMBOLOGY_VALUE_KEY = "symbology";
	public static final String ACTION_BAR_TITLE = "actionBarTitle";
	public static final String SCAN_MODE = "scanMode";
	public static final int LOYALTY_CARD_MODE = 1001;
	public static final String UPDATE_CART_KEY = "updateCartKey";
	public static final int PRICE_CHECK_MODE = 1004;
	public static final String IS_PRICE_CHECK_MODE = "IsPriceCheck";
	private TextView btnCancel;
	private AlertDialog offlineErrorAlert;
	private FrameLayout mainLayout;
	private ImageView imgTutInfo;
	private ScanPageTutorial scanPageTutorial;
	private Drawable scanLines;
	private Drawable scanLinesFound;
	private Drawable rapidScanOn;
	private Drawable rapidScanOff;
	private ImageButton torchIcon;
	private ImageView scanViewRapidScanImage;
	private TextView scanViewRapidScanText;
	private LinearLayout scanViewCheckoutLayout;
	private TextView scanViewCheckoutMessage;
	private RelativeLayout scanViewItemLayout;
	private TextView scanViewItemNumber;
	private TextView scanViewItemDescription;
	private TextView scanViewItemPrice;
	private TextView scanViewItems;
	private ImageView scanViewScanPanel;
	private FrameLayout scannerView;
	private View scanViewEmpty;
	private LinearLayout scanViewRapidScanLayout;
	/**
	 * One of the *_MODE constants read from the SCAN_MODE extra; 0 when the extra is absent, which
	 * matches none of the mode branches.
	 */
	private int scanMode;
	private int scanTimeInSeconds;
	private int rapidScanCount = 0;
	private int rapidScanItemCount = 0;
	private int uniqueItemCount = 0;
	private String lastScannedUpc = null;
	private String actionBarTitle;
	private boolean torchOn;
	/**
	 * Wall-clock time set each time openScanner runs; handleDecode subtracts it from the decode
	 * time to get the scan duration.
	 */
	private long scannerStartTimeStamp;

	// Closes the scan screen when nothing was decoded before the timeout.
	private final Runnable cancelScanning = new Runnable() {
		// Tags the timeout before the pending callbacks are cleared and the result is set, so the
		// caller still receives the rapid-scan cart flag when the screen closes on its own.
		public void run() {
			ScanActivity.this.tagScanScreenTimeout();
			ScanActivity.this.cancelAllRunnables();
			ScanActivity.this.checkIfShouldUpdateCart();
			ScanActivity.this.finish();
		}
	};

	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
	private Handler handler;
	private WalletDialog settingsAlertDialog;
	private boolean cameraSettingsAlertShown;
	private Scanner scanner;
	private Camera camera;
	private CameraSettings cameraSettings;
	private BarcodeCapture barcodeCapture;
	private boolean rapidScanServerCallInProgress;
	private Handler handlerCancelScanning = null;
	private ImageView menuIcon;
	private ImageView tutInfoIcon;

	/**
	 * Opens the system details screen for this app, where the user can grant camera access by
	 * hand; used when the permission dialog will no longer be shown. A null activity is ignored.
	 */
	public static void startInstalledAppDetailsActivity(Activity context) {
		if (context != null) {
			Intent i = new Intent();
			i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			i.addCategory("android.intent.category.DEFAULT");
			i.setData(Uri.parse("package:" + context.getPackageName()));
			i.addFlags(268435456);
			i.addFlags(1073741824);
			i.addFlags(8388608);
			context.startActivity(i);
		}
	}

	/**
	 * Shared listener for the torch button and the rapid-scan text. A torch tap flips torchOn and
	 * applies it. The first tap on the rapid-scan text switches rapid scan on and resets the item
	 * panel to "0" with empty description and price; a later tap, with rapid scan already on, sets
	 * the result and closes the screen.
	 */
	public void onClick(View view) {
		if (view == this.torchIcon) {
			this.torchOn = !this.torchOn;
			enableTorch();
		} else if (!isRapidScanOn) {
			Map<String, String> analyticsAttributesMap = new HashMap();
			analyticsAttributesMap.put("scan_result", "rapid_scan_select");
			Utility.tagEvent("scan", analyticsAttributesMap);
			this.scanViewRapidScanImage.setImageDrawable(this.rapidScanOn);
			this.scanViewRapidScanText.setText(R.string.scan_view_done);
			this.scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_done));
			this.scanViewItemLayout.setVisibility(0);
			this.scanViewEmpty.setVisibility(8);
			isRapidScanOn = true;
			this.scanViewItemDescription.setText("");
			this.scanViewItemNumber.setText("0");
			this.scanViewItemNumber.setTextColor(getResources().getColor(R.color.scan_view_white));
			this.scanViewItems.setTextColor(getResources().getColor(R.color.scan_view_white));
			this.scanViewItemPrice.setText("");
			setCustomTitle(getString(R.string.scan_view_action_bar_rapidscan));
		} else {
			checkIfShouldUpdateCart();
			finish();
		}
	}

	/**
	 * Reads the mode and title extras before initUI, because initUI chooses its layout from
	 * scanMode and may replace the title. The scanner must be initialised before initUI, since
	 * initUI ends in addScannerView, which takes the capture instance and view from it.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent i = getIntent();
		this.scanMode = i.getIntExtra(SCAN_MODE, 0);
		this.actionBarTitle = i.getStringExtra(ACTION_BAR_TITLE);
		View actionBarView = setUpCustomActionBar(this);
		if (actionBarView != null) {
			setCustomTitle(this.actionBarTitle);
			setUpCancelBtn(actionBarView);
			this.menuIcon = (ImageView) actionBarView.findViewById(R.id.menu_icon);
			ImageView imageView = this.menuIcon;
			if (imageView != null) {
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						ScanActivity.this.showTutorial(Boolean.valueOf(true));
					}
				});
			}
			this.tutInfoIcon = (ImageView) actionBarView.findViewById(R.id.tut_info_icon);
		}
		getWindow().addFlags(128);
		this.scanLines = getResources().getDrawable(R.drawable.g_scanlines_bkg);
		this.rapidScanOn = getResources().getDrawable(R.drawable.i_multiscanon);
		this.rapidScanOff = getResources().getDrawable(R.drawable.i_multiscanoff);
		this.scanLinesFound = getResources().getDrawable(R.drawable.g_scanlinesfound_bkg);
		this.torchOn = false;
		// Clears the static rapid-scan flag and the counters so a previous screen's session does
		// not carry over.
		isRapidScanOn = false;
		this.rapidScanCount = 0;
		this.rapidScanItemCount = 0;
		this.uniqueItemCount = 0;
		this.cameraSettingsAlertShown = false;
		// Both handlers are created here on the UI thread, so runnables posted to them (decode
		// handling and the timeout) run on that thread.
		this.handler = new Handler();
		this.handlerCancelScanning = new Handler();
		this.scanner = new Scanner();
		this.scanner.initScanditScanner(this);
		initUI();
	}

	/**
	 * Updates the icon even when no camera exists yet; the torch state itself is only applied once
	 * openScanner has set the camera, so an earlier torchOn value takes effect on the next call.
	 */
	public void enableTorch() {
		if (this.torchIcon == null) {
			return;
		}
		this.torchIcon.setBackgroundResource(this.torchOn ? R.drawable.flashlight_turn_off_icon : R.drawable.flashlight_turn_on_icon);
		if (this.camera != null) {
			this.camera.setDesiredTorchState(this.torchOn ? TorchState.ON : TorchState.OFF);
		}
	}

	/**
	 * Creates the camera settings and default camera only on the first call and reuses them on
	 * later resumes. The camera must be set before resumeCamera, because isScannerInitialized
	 * needs both the camera and the capture instance. Each call also restarts the 45-second
	 * timeout and the scan-time clock.
	 */
	public void openScanner() {
		if (this.cameraSettings == null) {
			this.cameraSettings = BarcodeCapture.createRecommendedCameraSettings();
		}
		if (this.camera == null) {
			this.camera = Camera.getDefaultCamera();
			// If no default camera is available, the frame source is never attached and
			// resumeCamera below does nothing.
			if (this.camera != null && this.cameraSettings != null) {
				this.cameraSettings.setShouldPreferSmoothAutoFocus(true);
				this.camera.applySettings(this.cameraSettings);
				this.scanner.dataCaptureContext.setFrameSource(this.camera);
			}
		}
		resumeCamera();
		isScreenPaused = false;
		setScanningTimeout();
		initScannerTimer();
	}

	void initScannerTimer() {
		this.scannerStartTimeStamp = System.currentTimeMillis();
	}

	void resumeCamera() {
		if (isScannerInitialized()) {
			resumeFrameSource();
		}
	}

	void pauseCamera() {
		if (isScannerInitialized()) {
			pauseFrameSource();
		}
	}

	/**
	 * True only after addScannerView found a capture instance and openScanner obtained a camera;
	 * guards pause and resume against calls made before both exist.
	 */
	boolean isScannerInitialized() {
		return (this.barcodeCapture == null || this.camera == null) ? false : true;
	}

	/**
	 * Disables capture before switching the camera off so no further barcodes are reported while
	 * the camera is stopping.
	 */
	private void pauseFrameSource() {
		this.barcodeCapture.setEnabled(false);
		this.camera.switchToDesiredState(FrameSourceState.OFF, cameraCallback("Camera Stopped: "));
	}

	/**
	 * Builds a callback that logs the message followed by the Boolean the camera reports once the
	 * state switch completes.
	 */
	private Callback<Boolean> cameraCallback(final String message) {
		return new Callback<Boolean>() {
			public void run(Boolean aBoolean) {
				Logger.logInfo(ScanActivity.TAG, message + aBoolean);
			}
		};
	}

	private void resumeFrameSource() {
		this.barcodeCapture.setEnabled(true);
		this.camera.switchToDesiredState(FrameSourceState.ON, cameraCallback("Camera Opened: "));
	}

	/**
	 * Leaving the foreground closes the scan screen once the camera permission is granted; while
	 * it is still being sought, the screen stays so onResume can open the scanner. The torch is
	 * switched off, the timeout is cancelled and the camera is stopped so nothing keeps running.
	 */
	protected void onPause() {
		super.onPause();
		// Written here and cleared in openScanner; no code in this class reads it.
		isScreenPaused = true;
		if (Scanner.isCameraPermissionGranted(this)) {
			finish();
		}
		this.torchOn = false;
		enableTorch();
		cancelAllRunnables();
		pauseCamera();
	}

	/**
	 * While the settings alert is up, the scanner is left closed so it does not open behind the
	 * dialog. Otherwise, when Utility.ifM() is true, the permission is checked (and requested if
	 * missing) before the camera opens; if not, the camera opens directly.
	 */
	protected void onResume() {
		super.onResume();
		if (this.cameraSettingsAlertShown) {
			Logger.logInfo(TAG, "Camera Settings alert showing.");
		} else if (Utility.ifM()) {
			checkForPermission();
		} else {
			openScanner();
		}
	}

	/**
	 * Does nothing until initUI has created the tutorial, which happens only in price-check and
	 * add/remove modes.
	 */
	public void showTutorial(Boolean isVisible) {
		if (this.scanPageTutorial != null) {
			this.scanPageTutorial.setVisibility(isVisible.booleanValue() ? 0 : 8);
		}
	}

	/**
	 * Inflates the scan layout and sets it as content before findViews, because every lookup below
	 * depends on it. The mode branch decides which panels show: price check and add/remove show
	 * the empty panel and create a hidden tutorial, checkout shows the checkout message, and
	 * loyalty card replaces the title. Finally, the rapid-scan controls are drawn from the static
	 * flag and the scanner view is attached.
	 */
	private void initUI() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		this.mainLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.scan_view, null, false);
		this.mainLayout.setLayoutParams(params);
		setContentView(this.mainLayout);
		findViews();
		this.scanViewCheckoutMessage.setText(Html.fromHtml(getResources().getString(R.string.scan_view_endoforder)));
		this.scanViewScanPanel = (ImageView) findViewById(R.id.scan_view_scan_panel);
		if (Build.VERSION.SDK_INT >= 16) {
			this.scanViewScanPanel.setBackground(this.scanLines);
		} else {
			this.scanViewScanPanel.setBackgroundDrawable(this.scanLines);
		}
		this.scanViewRapidScanImage = (ImageView) findViewById(R.id.scan_view_rapidscan_image);
		this.scanViewRapidScanText = (TextView) findViewById(R.id.scan_view_rapidscan_text);
		if (this.menuIcon != null) {
			this.menuIcon.setVisibility(4);
		}
		// Compares against the literal values of PRICE_CHECK_MODE, ADD_REMOVE_MODE, CHECKOUT_MODE
		// and LOYALTY_CARD_MODE; a scanMode of 0 falls through all branches and keeps the layout
		// defaults.
		if (this.scanMode == 1004) {
			this.scanViewCheckoutLayout.setVisibility(8);
			this.scanViewItemLayout.setVisibility(8);
			this.scanViewEmpty.setVisibility(0);
			this.scanViewRapidScanLayout.setVisibility(4);
			if (this.imgTutInfo != null) {
				this.imgTutInfo.setVisibility(0);
			}
			this.scanPageTutorial = (ScanPageTutorial) Utility.showTutorialForScanPage(this, true);
			showTutorial(Boolean.valueOf(false));
		} else if (this.scanMode == 1003) {
			this.scanViewCheckoutLayout.setVisibility(8);
			this.scanViewItemLayout.setVisibility(8);
			this.scanViewEmpty.setVisibility(0);
			if (this.imgTutInfo != null) {
				this.imgTutInfo.setVisibility(0);
			}
			this.scanPageTutorial = (ScanPageTutorial) Utility.showTutorialForScanPage(this, false);
			showTutorial(Boolean.valueOf(false));
		} else if (this.scanMode == 1002) {
			findViewById(R.id.scan_desc).setVisibility(8);
			this.scanViewCheckoutLayout.setVisibility(0);
			this.scanViewItemLayout.setVisibility(8);
			this.scanViewEmpty.setVisibility(8);
			this.scanViewRapidScanLayout.setVisibility(4);
			if (this.tutInfoIcon != null) {
				this.tutInfoIcon.setVisibility(8);
			}
		} else if (this.scanMode == 1001) {
			this.scanViewCheckoutLayout.setVisibility(8);
			this.scanViewItemLayout.setVisibility(4);
			this.scanViewEmpty.setVisibility(8);
			this.scanViewRapidScanLayout.setVisibility(4);
			this.actionBarTitle = getString(R.string.scan_card_title);
			setCustomTitle(this.actionBarTitle);
			if (this.tutInfoIcon != null) {
				this.tutInfoIcon.setVisibility(8);
			}
		}
		this.torchIcon.setOnClickListener(this);
		this.scanViewRapidScanText.setOnClickListener(this);
		// Draws the rapid-scan controls from the static flag; since onCreate clears it just
		// before, the off branch is the one normally taken here.
		if (!isRapidScanOn) {
			this.scanViewRapidScanImage.setImageDrawable(this.rapidScanOff);
			this.scanViewRapidScanText.setText(R.string.scan_view_rapid_scan);
			this.scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_rapidscan));
			this.scanViewItemLayout.setVisibility(8);
		} else {
			this.scanViewRapidScanImage.setImageDrawable(this.rapidScanOn);
			this.scanViewRapidScanText.setText(R.string.scan_view_done);
			this.scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_done));
			this.scanViewItemLayout.setVisibility(0);
			this.scanViewItemDescription.setText("");
			this.scanViewItemNumber.setText("0");
			this.scanViewItemNumber.setTextColor(getResources().getColor(R.color.scan_view_white));
			this.scanViewItems.setTextColor(getResources().getColor(R.color.scan_view_white));
			this.scanViewItemPrice.setText("");
		}
		this.mainLayout.setVisibility(0);
		enableTorch();
		addScannerView();
	}

	/**
	 * If the scanner yields no capture instance, the listener and camera view are never added, and
	 * isScannerInitialized stays false, so pauses and resumes are skipped.
	 */
	private void addScannerView() {
		this.barcodeCapture = this.scanner.getBarcodeCaptureInstance();
		if (this.barcodeCapture == null) {
			Logger.logError(TAG, "Error, Couldn't initialize Barcode Capture.");
			return;
		}
		this.barcodeCapture.addListener(this);
		// The scanner's capture view is placed inside the layout's surface frame, under the
		// overlay views of scan_view.
		this.scannerView.addView(this.scanner.getDataCaptureView(this));
	}

	private void findViews() {
		this.scannerView = (FrameLayout) findViewById(R.id.scan_surface_view);
		this.scanViewCheckoutLayout = (LinearLayout) findViewById(R.id.scan_view_checkout_layout);
		this.scanViewItemLayout = (RelativeLayout) findViewById(R.id.scan_view_item_layout);
		this.scanViewEmpty = findViewById(R.id.scan_view_empty);
		this.scanViewRapidScanLayout = (LinearLayout) findViewById(R.id.scan_view_rapidscan_layout);
		this.imgTutInfo = (ImageView) findViewById(R.id.tut_menu_icon);
		this.scanViewItemNumber = (TextView) findViewById(R.id.scan_view_item_number);
		this.scanViewItemDescription = (TextView) findViewById(R.id.scan_view_item_description);
		this.scanViewItemPrice = (TextView) findViewById(R.id.scan_view_item_price);
		this.scanViewItems = (TextView) findViewById(R.id.scan_view_items);
		this.torchIcon = (ImageButton) findViewById(R.id.torchIcon);
		this.scanViewCheckoutMessage = (TextView) findViewById(R.id.scan_view_checkout_message);
	}

	/**
	 * The action bar's back view cancels like the system back button: tag the cancel, set any cart
	 * result, then finish.
	 */
	void setUpCancelBtn(View actionBarView) {
		this.btnCancel = (TextView) actionBarView.findViewById(R.id.back);
		if (this.btnCancel != null) {
			this.btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScanActivity.this.tagScanCancel();
					ScanActivity.this.checkIfShouldUpdateCart();
					ScanActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Sets the cart result once more whenever the screen stops, including exits that did not go
	 * through a cancel path.
	 */
	protected void onStop() {
		super.onStop();
		checkIfShouldUpdateCart();
	}

	/**
	 * Only the one item id checked here is handled, and it is treated like a cancel; every other
	 * item goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 16908332) {
			return super.onOptionsItemSelected(item);
		}
		tagScanCancel();
		checkIfShouldUpdateCart();
		finish();
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
		removeScannerListeners();
		dismissSettingsAlert();
		cancelAllRunnables();
	}

	/**
	 * Detaches this listener and removes the capture mode from the shared data capture context, so
	 * the context no longer holds the mode or calls back into this destroyed activity.
	 */
	private void removeScannerListeners() {
		if (this.barcodeCapture != null) {
			this.barcodeCapture.removeListener(this);
			this.scanner.dataCaptureContext.removeMode(this.barcodeCapture);
		}
	}

	/**
	 * Runs on the UI thread through the handler post in onBarcodeScanned. It plays a tone, swaps
	 * the scan panel to the found background, tags the scan duration and success, sets the barcode
	 * result and closes the screen.
	 */
	private void handleDecode(ScannerDecodeResponse result) {
		AppController.playTone();
		if (Build.VERSION.SDK_INT >= 16) {
			this.scanViewScanPanel.setBackground(this.scanLinesFound);
		} else {
			this.scanViewScanPanel.setBackgroundDrawable(this.scanLinesFound);
		}
		// Whole seconds since openScanner last ran; for example 7,300 ms gives 7, which
		// tagScanTime reports as "6-10".
		this.scanTimeInSeconds = (int) (System.currentTimeMillis() - this.scannerStartTimeStamp) / 1000;
		tagScanTime(this.scanTimeInSeconds);
		tagScanDecodeSuccess();
		sendCardBack(result);
		finish();
	}

	/**
	 * Logs the barcode and symbology name, then returns them under BARCODE_VALUE_KEY and
	 * SYMBOLOGY_VALUE_KEY. The launching intent is reused as the result, so its own extras, such
	 * as the scan mode and title, go back to the caller with the barcode.
	 */
	void sendCardBack(ScannerDecodeResponse result) {
		Map<String, String> analyticsAttributesMap = new HashMap();
		analyticsAttributesMap.put("barcode", result.getBarcode());
		analyticsAttributesMap.put("barcodeType", result.getSymbology().name());
		AXAAnalytics.logEvent("scanner", "scanned_barcode_details", analyticsAttributesMap);
		Intent barcodeResult = getIntent();
		barcodeResult.putExtra(BARCODE_VALUE_KEY, result.getBarcode());
		barcodeResult.putExtra(SYMBOLOGY_VALUE_KEY, result.getSymbology().name());
		setResult(-1, barcodeResult);
	}

	/**
	 * Removes any pending timeout before posting, so at most one is queued, even when onResume
	 * opens the scanner several times.
	 */
	private void setScanningTimeout() {
		if (this.handlerCancelScanning != null) {
			this.handlerCancelScanning.removeCallbacks(this.cancelScanning);
			this.handlerCancelScanning.postDelayed(this.cancelScanning, 45000);
		}
	}

	/**
	 * Removes only the timeout runnable; posts made to the decode handler are left as they are.
	 */
	private void cancelAllRunnables() {
		if (this.handlerCancelScanning != null) {
			this.handlerCancelScanning.removeCallbacks(this.cancelScanning);
		}
	}

	public void onBackPressed() {
		tagScanCancel();
		checkIfShouldUpdateCart();
		finish();
	}

	/**
	 * With rapid scan on and at least one item counted, the result carries UPDATE_CART_KEY = true
	 * with the same result code sendCardBack uses. In price-check mode without that, a result with
	 * code 0 and an empty intent is set. Any other case leaves the current result unchanged.
	 */
	private void checkIfShouldUpdateCart() {
		if (isRapidScanOn && this.rapidScanItemCount >= 1) {
			tagRapidScanClose();
			Intent barcodeResult = new Intent();
			barcodeResult.putExtra(UPDATE_CART_KEY, true);
			setResult(-1, barcodeResult);
		} else if (this.scanMode == 1004) {
			setResult(0, new Intent());
		}
	}

	/**
	 * Buckets both rapid-scan counters into ranges of five and sends them together in one scan
	 * event; for example 12 goes to "11-15", and 46 or more goes to "46+".
	 */
	private void tagRapidScanClose() {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (this.rapidScanCount == 0) {
			analyticsAttributesMap.put("rapid_scan_count", "0");
		} else if (this.rapidScanCount >= 1 && this.rapidScanCount <= 5) {
			analyticsAttributesMap.put("rapid_scan_count", "1-5");
		} else if (this.rapidScanCount >= 6 && this.rapidScanCount <= 10) {
			analyticsAttributesMap.put("rapid_scan_count", "6-10");
		} else if (this.rapidScanCount >= 11 && this.rapidScanCount <= 15) {
			analyticsAttributesMap.put("rapid_scan_count", "11-15");
		} else if (this.rapidScanCount >= 16 && this.rapidScanCount <= 20) {
			analyticsAttributesMap.put("rapid_scan_count", "16-20");
		} else if (this.rapidScanCount >= 21 && this.rapidScanCount <= 25) {
			analyticsAttributesMap.put("rapid_scan_count", "21-25");
		} else if (this.rapidScanCount >= 26 && this.rapidScanCount <= 30) {
			analyticsAttributesMap.put("rapid_scan_count", "26-30");
		} else if (this.rapidScanCount >= 31 && this.rapidScanCount <= 35) {
			analyticsAttributesMap.put("rapid_scan_count", "31-35");
		} else if (this.rapidScanCount >= 36 && this.rapidScanCount <= 40) {
			analyticsAttributesMap.put("rapid_scan_count", "36-40");
		} else if (this.rapidScanCount >= 41 && this.rapidScanCount <= 45) {
			analyticsAttributesMap.put("rapid_scan_count", "41-45");
		} else if (this.rapidScanCount >= 46) {
			analyticsAttributesMap.put("rapid_scan_count", "46+");
		}
		if (this.rapidScanItemCount == 0) {
			analyticsAttributesMap.put("rapid_scan_items_count", "0");
		} else if (this.rapidScanItemCount >= 1 && this.rapidScanItemCount <= 5) {
			analyticsAttributesMap.put("rapid_scan_items_count", "1-5");
		} else if (this.rapidScanItemCount >= 6 && this.rapidScanItemCount <= 10) {
			analyticsAttributesMap.put("rapid_scan_items_count", "6-10");
		} else if (this.rapidScanItemCount >= 11 && this.rapidScanItemCount <= 15) {
			analyticsAttributesMap.put("rapid_scan_items_count", "11-15");
		} else if (this.rapidScanItemCount >= 16 && this.rapidScanItemCount <= 20) {
			analyticsAttributesMap.put("rapid_scan_items_count", "16-20");
		} else if (this.rapidScanItemCount >= 21 && this.rapidScanItemCount <= 25) {
			analyticsAttributesMap.put("rapid_scan_items_count", "21-25");
		} else if (this.rapidScanItemCount >= 26 && this.rapidScanItemCount <= 30) {
			analyticsAttributesMap.put("rapid_scan_items_count", "26-30");
		} else if (this.rapidScanItemCount >= 31 && this.rapidScanItemCount <= 35) {
			analyticsAttributesMap.put("rapid_scan_items_count", "31-35");
		} else if (this.rapidScanItemCount >= 36 && this.rapidScanItemCount <= 40) {
			analyticsAttributesMap.put("rapid_scan_items_count", "36-40");
		} else if (this.rapidScanItemCount >= 41 && this.rapidScanItemCount <= 45) {
			analyticsAttributesMap.put("rapid_scan_items_count", "41-45");
		} else if (this.rapidScanItemCount >= 46) {
			analyticsAttributesMap.put("rapid_scan_items_count", "46+");
		}
		Utility.tagEvent("scan", analyticsAttributesMap);
	}

	/**
	 * Same five-wide bucketing as tagRapidScanClose, applied to uniqueItemCount under its own
	 * attribute.
	 */
	private void tagUniqueItemCount() {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (this.uniqueItemCount == 0) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "0");
		} else if (this.uniqueItemCount >= 1 && this.uniqueItemCount <= 5) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "1-5");
		} else if (this.uniqueItemCount >= 6 && this.uniqueItemCount <= 10) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "6-10");
		} else if (this.uniqueItemCount >= 11 && this.uniqueItemCount <= 15) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "11-15");
		} else if (this.uniqueItemCount >= 16 && this.uniqueItemCount <= 20) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "16-20");
		} else if (this.uniqueItemCount >= 21 && this.uniqueItemCount <= 25) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "21-25");
		} else if (this.uniqueItemCount >= 26 && this.uniqueItemCount <= 30) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "26-30");
		} else if (this.uniqueItemCount >= 31 && this.uniqueItemCount <= 35) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "31-35");
		} else if (this.uniqueItemCount >= 36 && this.uniqueItemCount <= 40) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "36-40");
		} else if (this.uniqueItemCount >= 41 && this.uniqueItemCount <= 45) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "41-45");
		} else if (this.uniqueItemCount >= 46) {
			analyticsAttributesMap.put("rapid_scan_unique_items_count", "46+");
		}
		Utility.tagEvent("scan", analyticsAttributesMap);
	}

	/**
	 * Timeout tags go to a different event for each mode: "checkout", "scan" or "credential".
	 * Price-check mode matches no branch and sends nothing.
	 */
	private void tagScanScreenTimeout() {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (this.scanMode == 1002) {
			analyticsAttributesMap.put("scan_event", "timeout");
			Utility.tagEvent("checkout", analyticsAttributesMap);
		} else if (this.scanMode == 1003) {
			analyticsAttributesMap.put("scan_result", "scan_screen_timeout");
			Utility.tagEvent("scan", analyticsAttributesMap);
		} else if (this.scanMode == 1001) {
			analyticsAttributesMap.put("scan_event", "timeout");
			Utility.tagEvent("credential", analyticsAttributesMap);
		}
	}

	/**
	 * In add/remove mode the attribute depends on rapid scan: "rapid_scan_done" if rapidScanCount
	 * is at least 1, "rapid_scan_cancel" if it is 0, and "scan_cancel" with rapid scan off.
	 * Checkout and loyalty card send a plain "cancel" to their own events.
	 */
	private void tagScanCancel() {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (this.scanMode == 1002) {
			analyticsAttributesMap.put("scan_event", "cancel");
			Utility.tagEvent("checkout", analyticsAttributesMap);
		} else if (this.scanMode == 1003) {
			if (isRapidScanOn) {
				if (this.rapidScanCount >= 1) {
					analyticsAttributesMap.put("scan_result", "rapid_scan_done");
				} else {
					analyticsAttributesMap.put("scan_result", "rapid_scan_cancel");
				}
			} else {
				analyticsAttributesMap.put("scan_result", "scan_cancel");
			}
			Utility.tagEvent("scan", analyticsAttributesMap);
		} else if (this.scanMode == 1001) {
			analyticsAttributesMap.put("scan_event", "cancel");
			Utility.tagEvent("credential", analyticsAttributesMap);
		}
	}

	/**
	 * Walks the five-second ranges from 0-5 upward and writes the first range the value falls in;
	 * for example 13 fails the 0-5 and 6-10 tests and is written as "11-15". A negative value
	 * matches no range, so the event is sent without a scan_time attribute.
	 */
	private void tagScanTime(int scanTime) {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (scanTime < 0 || scanTime > 5) {
			if (scanTime < 6 || scanTime > 10) {
				if (scanTime < 11 || scanTime > 15) {
					if (scanTime < 16 || scanTime > 20) {
						if (scanTime < 21 || scanTime > 25) {
							if (scanTime < 26 || scanTime > 30) {
								if (scanTime < 31 || scanTime > 35) {
									if (scanTime < 36 || scanTime > 40) {
										if (scanTime >= 41) {
											analyticsAttributesMap.put("scan_time", "41-45");
										}
									} else {
										analyticsAttributesMap.put("scan_time", "36-40");
									}
								} else {
									analyticsAttributesMap.put("scan_time", "31-35");
								}
							} else {
								analyticsAttributesMap.put("scan_time", "26-30");
							}
						} else {
							analyticsAttributesMap.put("scan_time", "21-25");
						}
					} else {
						analyticsAttributesMap.put("scan_time", "16-20");
					}
				} else {
					analyticsAttributesMap.put("scan_time", "11-15");
				}
			} else {
				analyticsAttributesMap.put("scan_time", "6-10");
			}
		} else {
			analyticsAttributesMap.put("scan_time", "0-5");
		}
		Utility.tagEvent("scan", analyticsAttributesMap);
	}

	/**
	 * Success is tagged under the same per-mode events as the timeout and cancel tags; price-check
	 * mode sends nothing.
	 */
	private void tagScanDecodeSuccess() {
		Map<String, String> analyticsAttributesMap = new HashMap();
		if (this.scanMode == 1002) {
			analyticsAttributesMap.put("scan_event", "success");
			Utility.tagEvent("checkout", analyticsAttributesMap);
		} else if (this.scanMode == 1003) {
			analyticsAttributesMap.put("scan_result", "scan_decode_success");
			Utility.tagEvent("scan", analyticsAttributesMap);
		} else if (this.scanMode == 1001) {
			analyticsAttributesMap.put("scan_event", "success");
			Utility.tagEvent("credential", analyticsAttributesMap);
		}
	}

	/**
	 * The flag is raised before the dialog is built, so onResume and repeated permission denials
	 * do not open the scanner or stack a second alert. Any old dialog that is still showing is
	 * dismissed first.
	 */
	private void showSettingsAlert() {
		if (this.cameraSettingsAlertShown) {
			Logger.logInfo(TAG, "Camera Settings alert showing.");
			return;
		}
		this.cameraSettingsAlertShown = true;
		dismissSettingsAlert();
		this.settingsAlertDialog = new WalletDialog(this, getString(R.string.price_checker_permission_alert_title), getString(R.string.price_checker_permission_explanation), getString(R.string.price_checker_permission_alert_title), getString(R.string.price_checker_permission_dont_allow), new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				ScanActivity.this.settingsAlertDialog.dismiss();
				// Cleared before either action, so the next onResume, for example on returning
				// from settings, checks the permission again.
				ScanActivity.this.cameraSettingsAlertShown = false;
				// The dialog reports its choice through msg.what. A value of 1 is handled as a
				// cancel and closes the screen; any other value opens the app's system settings
				// page and keeps this screen.
				if (1 == msg.what) {
					ScanActivity.this.tagScanCancel();
					ScanActivity.this.checkIfShouldUpdateCart();
					ScanActivity.this.finish();
					return true;
				}
				ScanActivity.startInstalledAppDetailsActivity(ScanActivity.this);
				return false;
			}
		}));
		this.settingsAlertDialog.show();
	}

	/**
	 * With the permission held, the scanner opens at once; otherwise the system dialog is
	 * requested, and onRequestPermissionsResult decides what happens next.
	 */
	void checkForPermission() {
		if (Scanner.isCameraPermissionGranted(this)) {
			Logger.logInfo(TAG, "Camera Permission Granted!!!");
			openScanner();
			return;
		}
		ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, MY_PERMISSIONS_REQUEST_CAMERA);
	}

	private void dismissSettingsAlert() {
		if (this.settingsAlertDialog != null && this.settingsAlertDialog.isShowing()) {
			this.settingsAlertDialog.dismiss();
		}
	}

	/**
	 * An empty result array is only logged, leaving the scanner closed until the next onResume
	 * checks again.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			Logger.logInfo(TAG, "Camera permission callback no results");
			return;
		}
		if (requestCode == 100) {
			// A first-result value of -1 is handled as a denial. If the system would still show a
			// rationale, the permission is asked for again; if not, the settings alert is shown
			// instead. Any other value opens the scanner.
			if (grantResults[0] == -1) {
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA");
				if (showRationale) {
					checkForPermission();
				} else if (!showRationale) {
					showSettingsAlert();
				}
			} else {
				openScanner();
			}
		}
	}

	public void onObservationStarted(BarcodeCapture capture) {
		Logger.logInfo(TAG, "onObservationStarted");
	}

	public void onObservationStopped(BarcodeCapture capture) {
		Logger.logInfo(TAG, "onObservationStopped");
	}

	/**
	 * Called by the capture listener for each recognised frame. The camera is paused before
	 * anything else, so no further decodes arrive while this one is handled. Only the first newly
	 * recognised barcode is used; its symbology name is trimmed and upper-cased before
	 * Utility.getCurrentSymbology maps it.
	 */
	public void onBarcodeScanned(BarcodeCapture capture, BarcodeCaptureSession session, FrameData frameData) {
		pauseCamera();
		final ScannerDecodeResponse scannerDecRes = new ScannerDecodeResponse();
		if (session.getNewlyRecognizedBarcodes().isEmpty()) {
			Logger.logError(TAG, "No Barcode Scanned");
			return;
		}
		Barcode barcode = (Barcode) session.getNewlyRecognizedBarcodes().get(0);
		scannerDecRes.setBarcode(barcode.getData());
		scannerDecRes.setSymbology(Utility.getCurrentSymbology(barcode.getSymbology().name().trim().toUpperCase()));
		scannerDecRes.setResponseStatus(ResponseStatus.SUCCESS);
		Logger.logInfo(TAG, "Scanned Barcode : " + barcode.getData() + " Symbology: " + barcode.getSymbology().name());
		// The UI work in handleDecode, including finish, is posted to the handler created in
		// onCreate, so it runs on that thread rather than inside this capture callback.
		this.handler.post(new Runnable() {
			public void run() {
				ScanActivity.this.handleDecode(scannerDecRes);
			}
		});
	}

	public void onSessionUpdated(BarcodeCapture capture, BarcodeCaptureSession session, FrameData frameData) {
		Logger.logInfo(TAG, "onSessionUpdated");
	}
}
