/*
 * Runs the camera barcode scanner screen. onResume opens the Scandit camera, and each newly
 * recognized barcode is wrapped in a ScannerDecodeResponse and routed through the main-thread
 * handler into handleMessage. In single-scan mode the first good decode goes to the host
 * activity's ScannerCallBackListener. In rapid-scan mode each decode is sent to
 * MobileCommerce.addItem, and the AddItemResponse that comes back to the same handleMessage
 * updates the running item panel; when the offline database holds rows, it also uploads them
 * through AddMultipleItemAgent. The rapidScanServerCallInProgress flag makes rapid mode drop new
 * decodes while an add-item call is outstanding, and five identical scans in a row hold that flag
 * until the user answers a pause warning. The back button, Done, the pause warning's No and a 45
 * second idle timer, restarted on each decode, all end in checkIfShouldUpdateCart, which reports
 * the result to the listener and closes the waiting and warning dialogs.
 */
package com.dravitro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.interfaces.OfflineAlertFinishEvent;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.util.AppController;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.OfflineUploadAlerts;
import com.dravitro.util.Scanner;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.enums.ItemBucket;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.AddMultipleItemRequest;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.AddMultipleItemResponse;
import com.velvatra.mcommerce.webcallers.AddMultipleItemAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.util.Utilities;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: onCreateView builds the scanner and wires the views, onResume opens the
 * camera, onPause turns it off again, and onDetach removes the capture listener and clears every
 * queued handler task.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class ScanFragment extends Fragment implements Handler.Callback, BarcodeCaptureListener, View.OnClickListener, OfflineAlertFinishEvent {

    private static final String TAG = "ScanFragment";
    /**
     * Argument key read in onCreateView to choose the scan mode; a missing value gives 0, which
     * matches none of the mode constants below.
     */
    public static final String SCAN_MODE = "scanMode";
    public static final String CAMERA_PREF = "camera_pref";
    public static final String ACTION_BAR_TITLE = "actionBarTitle";
    public static final String ALLOW_KEY = "ALLOWED";

    //Scan modes
    public static final int LOYALTY_CARD_MODE = 1001;
    /**
     * Values compared with scanMode: checkout, add/remove and loyalty card choose which analytics
     * keys are written, and price check hides the rapid-scan controls in initUI.
     */
    public static final int CHECKOUT_MODE = 1002;
    /**
     * Idle time in milliseconds (45 000 ms, 45 s) before cancelScanning closes the screen; each
     * setScanningTimeout call restarts the full period.
     */
    private static final int TIMEOUT_CANCEL_SCANNING = 45000;
    public static final int ADD_REMOVE_MODE = 1003;
    public static final int PRICE_CHECK_MODE = 1004;

    /**
     * Capture mode taken from Scanner in addScannerView; it stays null if none could be built, and
     * isScannerInitialized then keeps start and stop from touching the camera.
     */
    private BarcodeCapture barcodeCapture;

    /**
     * Default device camera, set again on each openScanner call; together with barcodeCapture it
     * decides whether the scanner counts as initialized.
     */
    private Camera camera;
    private Scanner scanner;
    /**
     * Main-thread handler created in onCreateView; torch, camera and capture changes are posted
     * through it, and onDetach removes everything still queued on it.
     */
    private Handler handler;
    private FrameLayout scannerView;
    private View view;
    private AlertDialog permissionAlertDialog;
    private ImageView scanViewScanPanel;
    private ImageButton torchIcon;
    private Drawable scanLines;
    private Drawable rapidScanOn;
    private Drawable rapidScanOff;
    private Drawable scanLinesFound;
    /**
     * Shown while offline items upload; handleMessage dismisses it when the next message of any
     * type arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-cancelable dialog shown by handleDecode for the length of each add-item call.
     */
    private ProgressDialog waitingDialog;
    private ImageView scanViewRapidScanImage;
    private TextView scanViewRapidScanText;
    private TextView scanViewItemNumber;
    private TextView scanViewCheckoutMessage;
    private TextView scanViewItems;
    private TextView scanViewItemDescription;
    private TextView scanViewItemPrice;
    private RelativeLayout scanViewItemLayout;
    private View scanViewEmpty;
    private LinearLayout scanViewRapidScanLayout;
    private LinearLayout scanViewCheckoutLayout;
    private AlertDialog settingsAlertDialog;
    private FrameLayout mainLayout;
    private Handler mHandler;                                      // handler to help switch threads
    /**
     * Set each time the camera is opened; the single-scan time tag measures from this moment.
     */
    private long scannerStartTimeStamp;
    private DatabaseHelper databaseHelper;
    /**
     * True from handleDecode until the add-item response, or the pause warning's Yes, clears it;
     * while true, rapid-mode decodes are dropped.
     */
    private boolean rapidScanServerCallInProgress;
    /**
     * Static, so every instance of the fragment shares it; onCreateView resets it to false for
     * each new view.
     */
    private static boolean isRapidScanOn;
    private boolean isInfoPopupShowing = false;
    /**
     * rapidScanCount counts decodes sent in rapid mode, rapidScanItemCount counts responses in the
     * OK bucket, and uniqueItemCount counts the current run of identical consecutive barcodes.
     */
    private int rapidScanCount = 0;
    private int rapidScanItemCount = 0;
    private int uniqueItemCount = 0;
    /**
     * Barcode of the previous rapid decode, compared with each new one to extend or end the
     * current run.
     */
    private String lastScannedUpc = null;
    private AlertDialog offlineErrorAlert;
    //this list holds barcodes for the item to recognize repeated scans
    private List<String> scannedBarcodes;
    private int scanMode;
    /**
     * Read from the IsPriceCheck argument and passed unchanged into every onScanComplete call.
     */
    private boolean isPriceCheckMode;
    private int scanTimeInSeconds;
    private AlertDialog multiScanWarningDialog;
    /**
     * The host activity, cast in onAttach; it stays null if the cast fails, and every call site
     * checks for null.
     */
    private ScannerCallBackListener scannerCallBackListener;
    /**
     * Holds the latest trip outcome under the single key trip; each add-item response overwrites
     * it, and it is logged once in onDetach.
     */
    Map<String, String> addItemsHashMap = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is caught and logged, so a host that does not implement the interface
        // still attaches and simply receives no scan callbacks.
        try {
            scannerCallBackListener = (ScannerCallBackListener) getActivity();
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    @Override
    public void onPause() {
        // Turns the torch off, drops the pending timeout so the screen cannot close itself while
        // paused, and then pauses the camera; onResume reverses this through openScanner.
        super.onPause();
        enableTorch(TorchState.OFF);
        cancelAllRunnables();
        stopScanning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the camera on every resume also restarts the 45 s timeout and the scan-time
        // clock.
        openScanner();
    }

    /**
     * onAttach(Context) is not called before API 23, so on older devices the scanner
     * callback listener is set here instead.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) has already set the listener, so the cast is repeated
        // only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                scannerCallBackListener = (ScannerCallBackListener) getActivity();
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
            }
        }
    }

    public void closeScanner() {
        // Public exit for the host. It tags the cancel for the current mode and then reports the
        // result the same way a back press does.
        tagScanCancel();
        checkIfShouldUpdateCart();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // remove the Scandit SDK listeners on detach
        removeScannerListeners();
        // Logs whatever outcome was recorded last; if no add-item response ever arrived, the map
        // has no entries.
        AXAAnalytics.logEvent("scanner", "add_item_success", addItemsHashMap);
    }

    public void enableTorch(final TorchState torchState) {
        try {
            // Before initUI has found the torch button there is nothing to update, so the call
            // returns without touching the camera.
            if (torchIcon == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isTorchOn = torchState == TorchState.ON;
                    // While the torch is on the button shows the turn-off image, so the button
                    // always offers the opposite action.
                    final int armImage = isTorchOn ? R.drawable.flashlight_turn_off_icon : R.drawable.flashlight_turn_on_icon;
                    torchIcon.setBackgroundResource((armImage));

                    // onCreateView and initUI call this before onResume has opened a camera, and
                    // at that point only the icon changes.
                    if (null != camera) {
                        camera.setDesiredTorchState(torchState);
                    }
                }
            });
        } catch (Exception e) {
            // ignore it
        }
    }

    public void setInfoPopupShowing(Boolean isInfoPopupShowing) {
        this.isInfoPopupShowing = isInfoPopupShowing;
    }

    // initialise views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        try {
            // Starts false so that, if setup fails before the arguments are read, the callback
            // made from the catch block reports a non-price-check session.
            isPriceCheckMode = false;
            ((HomeScreen) getActivity()).setUpActionBars(false);
            Bundle bundle = getArguments();
            // Missing arguments leave bundle null and throw here. Control then passes to the catch
            // block, which closes the screen through checkIfShouldUpdateCart.
            scanMode = bundle.getInt(SCAN_MODE, 0);
            isPriceCheckMode = bundle.getBoolean("IsPriceCheck", false);
            ((HomeScreen) getActivity()).setTitle(isPriceCheckMode ? getString(R.string.price_check_page_title) : getString(R.string.scan_view_action_bar_scanitem));

            scanner = new Scanner();
            // handler runs posted Runnables, and mHandler delivers Messages to handleMessage on
            // the same thread.
            handler = new Handler();
            mHandler = new Handler(this);
            databaseHelper = new DatabaseHelper(getActivity());
            // Must run before initUI, because addScannerView asks the scanner for its capture
            // instance and preview view.
            scanner.initScanditScanner(getActivity());

            view = inflater.inflate(R.layout.scan_view, container, false);
            mainLayout = (FrameLayout) view.findViewById(R.id.scan_frame);
            // Stays hidden until initUI has wired every view, which then makes it visible.
            mainLayout.setVisibility(View.GONE);
            // The drawables are loaded first because initUI sets scanLines as the panel
            // background.
            setUILines();

            isRapidScanOn = false;
            // Counters start at zero for each new view; the repeated-scan list is created only
            // when rapid scan is switched on.
            rapidScanCount = rapidScanItemCount = uniqueItemCount = 0;
            initUI();
            enableTorch(TorchState.OFF);

            ((HomeScreen) getActivity()).stopInfoAnimHandler();
            ((HomeScreen) getActivity()).startInfoAnimTimeoutHandler();

        } catch (Exception e) {
            // Any setup failure ends the session at once: the listener hears that nothing was
            // added and a scanner-error event is logged. The returned view is null if inflation
            // was never reached.
            Logger.logError(TAG, "ERROR : " + e);
            checkIfShouldUpdateCart();
            AXAAnalytics.logEvent("scanner", "trip_scanner_error", null);
        }
        return view;
    }

    private void setUILines() {
        // These four drawables are swapped on the scan panel and the rapid-scan icon as the state
        // changes.
        scanLines = getResources().getDrawable(R.drawable.g_scanlines_bkg);
        rapidScanOn = getResources().getDrawable(R.drawable.i_multiscanon);
        rapidScanOff = getResources().getDrawable(R.drawable.i_multiscanoff);
        scanLinesFound = getResources().getDrawable(R.drawable.g_scanlinesfound_bkg);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        // Only the torch button and the rapid-scan text register this listener, so any other view
        // here is the rapid-scan toggle.
        if (v == torchIcon) {
            if (camera != null) {
                // The new state comes from the camera's desired torch state rather than the icon,
                // so the two cannot drift apart; without a camera the tap does nothing.
                enableTorch(camera.getDesiredTorchState() == TorchState.OFF ? TorchState.ON : TorchState.OFF);
            }
        } else {
            if (!isRapidScanOn) {
                // A fresh list each time rapid scan starts, so repeated-scan detection never
                // counts barcodes from an earlier session.
                scannedBarcodes = new ArrayList<>();

                view.findViewById(R.id.scan_desc).setVisibility(View.GONE);
                scanViewRapidScanImage.setImageDrawable(rapidScanOn);
                scanViewRapidScanText.setText(R.string.scan_view_done);
                scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_done));
                scanViewItemLayout.setVisibility(View.VISIBLE);

                scanViewEmpty.setVisibility(View.GONE);
                isRapidScanOn = true;
                scanViewItemDescription.setText("");
                scanViewItemNumber.setText(String.valueOf(0));
                scanViewItemNumber.setTextColor(getResources().getColor(R.color.scan_view_white));
                scanViewItems.setTextColor(getResources().getColor(R.color.scan_view_white));
                scanViewItemPrice.setText("");
                ((HomeScreen) getActivity()).setTitle(getString(R.string.scan_view_action_bar_scanitem));
                Map<String, String> map = new HashMap<>();
                map.put("scan_result", "rapid_scan_select");
                Utility.tagEvent("scan", map);
            } else {
                // The second tap acts as Done: it ends the session and reports whether any items
                // were added.
                checkIfShouldUpdateCart();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        scannerView = (FrameLayout) view.findViewById(R.id.scan_surface_view);
        scanViewCheckoutLayout = (LinearLayout) view.findViewById(R.id.scan_view_checkout_layout);
        scanViewItemLayout = (RelativeLayout) view.findViewById(R.id.scan_view_item_layout);
        scanViewEmpty = view.findViewById(R.id.scan_view_empty);
        scanViewRapidScanLayout = (LinearLayout) view.findViewById(R.id.scan_view_rapidscan_layout);
        // Created here rather than at the field, so setScanningTimeout and cancelAllRunnables do
        // nothing until the views are wired.
        handlerCancelScanning = new Handler(this);
        scanViewItemNumber = (TextView) view.findViewById(R.id.scan_view_item_number);
        scanViewItemDescription = (TextView) view.findViewById(R.id.scan_view_item_description);
        scanViewItemPrice = (TextView) view.findViewById(R.id.scan_view_item_price);
        scanViewItems = (TextView) view.findViewById(R.id.scan_view_items);
        torchIcon = (ImageButton) view.findViewById(R.id.torchIcon);

        scanViewCheckoutMessage = (TextView) view.findViewById(R.id.scan_view_checkout_message);
        // The checkout message string is read as HTML markup.
        scanViewCheckoutMessage.setText(Html.fromHtml(getResources().getString(R.string.scan_view_endoforder)));
        scanViewScanPanel = (ImageView) view.findViewById(R.id.scan_view_scan_panel);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
        // same split appears wherever the panel background changes.
        if (Build.VERSION.SDK_INT >= 16) {
            scanViewScanPanel.setBackground(scanLines);
        } else {
            scanViewScanPanel.setBackgroundDrawable(scanLines);
        }

        scanViewCheckoutLayout.setVisibility(View.GONE);
        scanViewItemLayout.setVisibility(View.GONE);
        scanViewRapidScanImage = (ImageView) view.findViewById(R.id.scan_view_rapidscan_image);
        scanViewRapidScanText = (TextView) view.findViewById(R.id.scan_view_rapidscan_text);

        torchIcon.setOnClickListener(this);

        // Price check hides the empty state, the rapid-scan control and the bottom bar, which
        // leaves the screen to single scans.
        if (scanMode == PRICE_CHECK_MODE) {
            scanViewEmpty.setVisibility(View.GONE);
            scanViewRapidScanLayout.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.bottom_scan_lin).setVisibility(View.INVISIBLE);

            // The same price-check scan is logged under the scanner screen while a trip is in
            // progress and under price_check otherwise.
            String analyticsScreenName = (LibrarySettings.getInstance().getTripStatus() == TripStatus.IN_TRIP) ? "scanner" : "price_check";
            AXAAnalytics.logEvent(analyticsScreenName, "price_check_scan", null);
        } else if (scanMode == ADD_REMOVE_MODE) {
            scanViewEmpty.setVisibility(View.GONE);
        }

        scanViewRapidScanText.setOnClickListener(this);

        // Both branches leave the item panel hidden; onClick shows it when rapid scan is turned
        // on.
        if (!isRapidScanOn) {
            scanViewRapidScanImage.setImageDrawable(rapidScanOff);
            scanViewRapidScanText.setText(R.string.scan_view_rapid_scan);
            scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_rapidscan));
            scanViewItemLayout.setVisibility(View.GONE);
        } else {
            scanViewRapidScanImage.setImageDrawable(rapidScanOn);
            scanViewRapidScanText.setText(R.string.scan_view_done);
            scanViewRapidScanText.setTextColor(getResources().getColor(R.color.scan_view_done));
            scanViewItemLayout.setVisibility(View.GONE);
            scanViewItemDescription.setText("");
            scanViewItemNumber.setText("0");
            scanViewItemNumber.setTextColor(getResources().getColor(R.color.scan_view_white));
            scanViewItems.setTextColor(getResources().getColor(R.color.scan_view_white));
            scanViewItemPrice.setText("");
        }

        // Built once and reused for every add-item call. It cannot be cancelled, so the user waits
        // for the response that dismisses it.
        waitingDialog = new ProgressDialog(getActivity(), R.style.progressDialogStyle);
        waitingDialog.setMessage(getResources().getString(R.string.dialog_adding_item_progress_message));
        waitingDialog.setCancelable(false);

        // Show the main layout
        mainLayout.setVisibility(View.VISIBLE);

        enableTorch(TorchState.OFF);

        // We can proceed with opening the scanner
        addScannerView();
    }

    /**
     * If no capture instance exists, the method stops before adding the listener or the preview,
     * so no barcodes arrive and isScannerInitialized stays false.
     */
    private void addScannerView() {
        // get the BarcodeCapture instance
        barcodeCapture = scanner.getBarcodeCaptureInstance();

        if (barcodeCapture == null) {
            Logger.logError(TAG, "Error, Couldn't initialize Barcode Capture.");
            return;
        }

        // Registers this fragment so onBarcodeScanned receives results; removeScannerListeners
        // takes it off again on detach.
        barcodeCapture.addListener(this);

        // and show the scanner view on the screen
        scannerView.addView(scanner.getDataCaptureView(getActivity()));
    }

    void initScannerTimer() {
        // Reset after each camera open, so the single-scan time covers only the period since the
        // latest resume.
        scannerStartTimeStamp = System.currentTimeMillis();
    }

    public void startScanning() {
        // Start and stop do nothing until both the capture and the camera exist, so onPause can
        // run before any camera was opened.
        if (isScannerInitialized()) {
            resumeFrameSource();
        }
    }

    public void stopScanning() {
        if (isScannerInitialized()) {
            pauseFrameSource();
        }
    }

    boolean isScannerInitialized() {
        return barcodeCapture != null && camera != null;
    }

    private void pauseFrameSource() {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Capture is turned off before the camera is switched off, so no frame is
                    // decoded during shutdown; the torch is reset once the camera reports back.
                    barcodeCapture.setEnabled(false);
                    camera.switchToDesiredState(FrameSourceState.OFF, new Callback<Boolean>() {
                        @Override
                        public void run(Boolean aBoolean) {
                            Logger.logInfo(TAG, "Camera Stopped " + aBoolean);
                            enableTorch(TorchState.OFF);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // ignore any exception while trying to pause the camera from backgrounding/foregrounding
        }
    }

    private void resumeFrameSource() {
        try {
            // Disabled first so frames from the starting camera are not decoded. It is enabled
            // again 1000 ms after the camera reports its state change, whatever result it reports.
            barcodeCapture.setEnabled(false);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    camera.switchToDesiredState(FrameSourceState.ON, new Callback<Boolean>() {
                        @Override
                        public void run(Boolean aBoolean) {
                            // Adding 1 second delay before enabling barcodeCapture
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    barcodeCapture.setEnabled(true);
                                }
                            }, 1000);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // ignore any exception while trying to resume the camera after background/foreground transition
        }
    }

    public void openScanner() {
        // Runs on the main thread through handler. If there is no default camera, camera becomes
        // null and startScanning does nothing, but the 45 s timeout is still armed, so the screen
        // closes itself later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CameraSettings cameraSettings = BarcodeCapture.createRecommendedCameraSettings();

                camera = Camera.getDefaultCamera();
                if (camera != null && cameraSettings != null) {
                    // Smooth autofocus is added on top of the library's recommended settings for
                    // barcode capture.
                    cameraSettings.setShouldPreferSmoothAutoFocus(true);
                    camera.applySettings(cameraSettings);
                    scanner.dataCaptureContext.setFrameSource(camera);
                }
                //set scanning time out
                setScanningTimeout();
                startScanning();
                initScannerTimer();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes the screen the same way closeScanner does.
        if (item.getItemId() == android.R.id.home) {
            tagScanCancel();
            checkIfShouldUpdateCart();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void cleanUp() {
        // Called on each successful decode. It clears the waiting dialog, the timeout and any open
        // alert before the next step shows its own.
        try {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            cancelAllRunnables();
            dismissDialogs();
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    public void handleDecode(String barcode, Symbology symbology) {
        // The flag goes up before the request so rapid decodes arriving meanwhile are dropped. The
        // timeout restarts, and the reply comes back to handleMessage as an AddItemResponse
        // through a new handler bound to this fragment.
        rapidScanServerCallInProgress = true;
        setScanningTimeout();
        waitingDialog.show();
        MobileCommerce.getInstance().addItem(barcode, symbology, new Handler(this));
    }

    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public boolean handleMessage(Message msg) {

        // Once the fragment is no longer added to its activity, no view or resource may be
        // touched, so only the waiting dialog is closed.
        if (!isAdded()) {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            return false;
        }

        // The upload progress dialog closes on any message, including a decode that arrives while
        // it is showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (msg != null && msg.obj != null) {
            if (msg.obj instanceof ScannerDecodeResponse) {
                ScannerDecodeResponse scannerDecodeResponse = ((ScannerDecodeResponse) msg.obj);
                // Only successful decodes are acted on; onBarcodeScanned always marks its results
                // SUCCESS.
                if (scannerDecodeResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                    // wait until finished processing/ rotating the previous barcode
                    if (isRapidScanOn && rapidScanServerCallInProgress) {
                        return true;
                    }

                    // The tone and the highlighted scan lines come after the drop check, so a
                    // dropped scan gives no feedback.
                    AppController.playTone();
                    if (Build.VERSION.SDK_INT >= 16) {
                        scanViewScanPanel.setBackground(scanLinesFound);
                    } else {
                        scanViewScanPanel.setBackgroundDrawable(scanLinesFound);
                    }

                    // Clears the timeout and dialogs; in rapid mode handleDecode arms a new
                    // timeout right after.
                    cleanUp();
                    if (isRapidScanOn) {
                        // Counts runs of identical consecutive barcodes. For scans A, A, B the
                        // count goes 1, 2; then B ends the run of 2, which is tagged as 1-5, and
                        // the count restarts at 1. A run of one is not tagged when it ends.
                        if (lastScannedUpc == null) {
                            lastScannedUpc = scannerDecodeResponse.getBarcode();
                            uniqueItemCount++;
                        } else if (lastScannedUpc.equals(scannerDecodeResponse.getBarcode())) {
                            uniqueItemCount++;
                        } else if (!lastScannedUpc.equals(scannerDecodeResponse.getBarcode())) {
                            if (uniqueItemCount > 1) {
                                tagUniqueItemCount();
                                uniqueItemCount = 1;
                            }
                        }
                        lastScannedUpc = scannerDecodeResponse.getBarcode();
                        // Counts every decode sent, whether or not the item is later added.
                        rapidScanCount++;
                        Map<String, String> map = new HashMap<>();
                        map.put("barcode", scannerDecodeResponse.getBarcode());
                        map.put("barcodeType", scannerDecodeResponse.getSymbology().name());
                        AXAAnalytics.logEvent("scanner", "scanned_barcode_details", map);
                        // The barcode joins the repeat list after the request is made; the list is
                        // only read once the response arrives.
                        handleDecode(scannerDecodeResponse.getBarcode(), scannerDecodeResponse.getSymbology());
                        // The list stays null until rapid scan is switched on through onClick.
                        if (scannedBarcodes != null) {
                            scannedBarcodes.add(scannerDecodeResponse.getBarcode());
                        }
                    } else {
                        if (scannerCallBackListener != null) {
                            // Single-scan mode hands the barcode and symbology name to the host,
                            // with flags that differ from the ones checkIfShouldUpdateCart sends
                            // when a session closes.
                            scannerCallBackListener.onScanComplete(-1, scannerDecodeResponse.getBarcode(), scannerDecodeResponse.getSymbology().name(), isPriceCheckMode, false, true);
                        }
                        // Elapsed milliseconds since the camera opened, in whole seconds: 12 400
                        // ms gives 12, which tagScanTime puts in 11-15.
                        scanTimeInSeconds = (int) (System.currentTimeMillis() - scannerStartTimeStamp) / 1000;
                        tagScanTime(scanTimeInSeconds);
                        tagScanDecodeSuccess();
                    }
                    return true;
                }
                // A non-success decode returns false and leaves the in-progress flag unchanged.
                return false;
            }

            else if (msg.obj instanceof AddItemResponse) {
                // Reply to the call made in handleDecode. Whatever the outcome, the panel goes
                // back to plain scan lines and the counter turns green.
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }

                AddItemResponse addItemResponse = (AddItemResponse) msg.obj;
                if (Build.VERSION.SDK_INT >= 16) {
                    scanViewScanPanel.setBackground(scanLines);
                } else {
                    scanViewScanPanel.setBackgroundDrawable(scanLines);
                }

                scanViewItemNumber.setTextColor(getResources().getColor(R.color.scan_view_green));
                scanViewItems.setTextColor(getResources().getColor(R.color.scan_view_green));

                // Success needs both the success flag and a SUCCESS status; anything else,
                // including a null response, takes the error branch.
                if (addItemResponse != null && addItemResponse.isSuccess() && addItemResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                    if (addItemResponse.getItemVo() != null) {
                        // Only items in the OK bucket raise the added count; any other bucket
                        // shows the item's own message and leaves the count unchanged.
                        if ((addItemResponse.getItemVo().getItemBucket()).equals(ItemBucket.OK)) {
                            rapidScanItemCount++;
                            scanViewItemDescription.setText(addItemResponse.getItemVo().getDescription());
                            scanViewItemPrice.setText(addItemResponse.getItemVo().getFinalPrice());
                            scanViewItemNumber.setText(rapidScanItemCount + "");

                            // Each OK add also retries the items stored offline, whose result
                            // arrives later as an AddMultipleItemResponse.
                            if (OfflineDatabaseHelper.getDatabaseCount(databaseHelper) > 0) {
                                addMultipleItem();
                            }

                            addItemsHashMap.put("trip", "is_rapid_scan");
                        } else {
                            addItemsHashMap.put("trip", "is_multi_scan");
                            String tempItemMessage = addItemResponse.getItemVo().getItemMessage();
                            // Collapses blank lines. replaceAll works on non-overlapping pairs, so
                            // a followed by four newlines and b becomes two newlines after the
                            // first pass and one after the second, where the loop stops.
                            while (tempItemMessage.contains("\n\n")) {
                                tempItemMessage = tempItemMessage.replaceAll("\n\n", "\n");
                            }
                            scanViewItemDescription.setText(tempItemMessage);
                            scanViewItemPrice.setText("");
                            scanViewItemNumber.setText(rapidScanItemCount + "");
                        }
                    } else {
                        // A success without item data asks the user to scan again.
                        scanViewItemDescription.setText(String.valueOf(getText(R.string.scan_view_scan_again)));
                        scanViewItemPrice.setText("");
                        scanViewItemNumber.setText(rapidScanItemCount + "");
                    }

                    // After five identical scans in a row the flag stays true, so later decodes
                    // are dropped until the warning's Yes clears it; otherwise the next decode is
                    // let through.
                    if (isRapidScanOn && checkIfRepeatedScansDone()) {
                        showMultiScanWarning();
                    } else {
                        rapidScanServerCallInProgress = false;
                    }
                } else {
                    // A failed call logs a connection error, asks for a rescan and clears the flag
                    // so scanning can continue.
                    addItemsHashMap.put("trip", "add_item_error");
                    AXAAnalytics.logEvent("connection_error", "connection_error_add_item",
                            Utility.getAnalyticsHashMap(-1, "Webservice Failure"));
                    scanViewItemDescription.setText(String.valueOf(getText(R.string.scan_view_scan_again)));
                    scanViewItemPrice.setText("");
                    scanViewItemNumber.setText(rapidScanItemCount + "");
                    rapidScanServerCallInProgress = false;
                }
                return true;
            }

            else if (msg.obj instanceof InternalBaseResponse) {
                InternalBaseResponse internalBaseResponse = (InternalBaseResponse) msg.obj;
                // Only offline-upload responses are handled here; any other internal response
                // falls through to the flag reset below.
                if (internalBaseResponse.getResponse() instanceof AddMultipleItemResponse) {
                    handleAddMultipleItemResponse(internalBaseResponse);
                    // The add response that started the upload already decided the in-progress flag.
                    return true;
                }
            }
        }
        // Reached by other message types and empty messages. Each of them frees rapid scan for
        // the next decode.
        rapidScanServerCallInProgress = false;
        return true;
    }

    /**
     * Success shows the per-item alerts and then empties the offline table; if clearing fails,
     * this is logged and the rows remain, to be offered again after the next OK add. A failed
     * upload keeps the rows and shows one error alert.
     */
    private void handleAddMultipleItemResponse(InternalBaseResponse internalBaseResponse) {
        AddMultipleItemResponse addMultipleItemResponse = (AddMultipleItemResponse) internalBaseResponse.getResponse();
        if (addMultipleItemResponse.isSuccess()) {
            showOfflineSuccessAlert(addMultipleItemResponse);
            try {
                OfflineDatabaseHelper.clearOfflineDatabase(databaseHelper);
                Logger.logInfo(TAG, addMultipleItemResponse.getMessage() + "\n Offline Database cleared");
            } catch (Exception e) {
                Logger.logError(TAG, "Failed to clear Offline Database");
            }
        } else {
            showOfflineFailedAlert();
        }
    }

    /**
     * Reports whether the five newest barcodes are identical; fewer than five give false. With A,
     * B, B, B, B, B the five newest are all B, so the result is true and the list is emptied, and
     * another warning needs five new identical scans. With B, B, B, B, A the newest is A and the
     * next one differs, so the count stops at 1. handleMessage calls this only while rapid scan is
     * on, when the list exists.
     */
    private boolean checkIfRepeatedScansDone() {
        int listSize = scannedBarcodes.size();
        if (listSize < 5) {
            return false;
        }

        List<String> lastFiveItems = new ArrayList<>();
        lastFiveItems.add(scannedBarcodes.get(listSize - 1));//last item
        lastFiveItems.add(scannedBarcodes.get(listSize - 2));
        lastFiveItems.add(scannedBarcodes.get(listSize - 3));
        lastFiveItems.add(scannedBarcodes.get(listSize - 4));
        lastFiveItems.add(scannedBarcodes.get(listSize - 5));

        // Walks newest first and counts the entries that match the newest, stopping at the first
        // one that differs.
        String nextItem = lastFiveItems.get(0);
        int count = 0;
        for (String item : lastFiveItems) {
            if (nextItem.contentEquals(item)) {
                count++;
                nextItem = item;
            } else {
                break;
            }
        }
        if (count == 5) {
            scannedBarcodes.clear();
        }
        return count == 5;
    }

    // ******** Start of Timeout functionality
    private Handler handlerCancelScanning = null;

    /**
     * Fires after 45 s with no decode or warning answer; it runs the timeout tag, and the screen
     * then closes as if the user had left.
     */
    private final Runnable cancelScanning = new Runnable() {
        @Override
        public void run() {
            tagScanScreenTimeout();
            cancelAllRunnables();
            checkIfShouldUpdateCart();
        }
    };

    /**
     * Removing before posting keeps at most one pending timeout, so each call moves the deadline
     * to a full 45 s from now.
     */
    private void setScanningTimeout() {
        if (handlerCancelScanning != null) {
            handlerCancelScanning.removeCallbacks(cancelScanning);
            handlerCancelScanning.postDelayed(cancelScanning, TIMEOUT_CANCEL_SCANNING);
        }
    }

    private void cancelAllRunnables() {
        // Does nothing before initUI has created the handler.
        if (handlerCancelScanning != null) {
            handlerCancelScanning.removeCallbacks(cancelScanning);
        }

    }
    // ******** end of timeout functionality

    public int getAddedItemCount() {
        // Counts items added in the OK bucket during rapid scan, not decodes.
        return rapidScanItemCount;
    }

    /**
     * Ends the session. With rapid scan on and at least one OK item, the close is tagged and the
     * host receives -1 with true flags. Every other case, including single scans and rapid
     * sessions with nothing added, receives 0 with false flags. Afterwards the waiting dialog, the
     * alerts and the timeout are cleared.
     */
    private void checkIfShouldUpdateCart() {
        if (isRapidScanOn && rapidScanItemCount >= 1) {
            tagRapidScanClose();
            if (scannerCallBackListener != null) {
                scannerCallBackListener.onScanComplete(-1, null, null, isPriceCheckMode, true, true);
            }
        } else {
            if (scannerCallBackListener != null) {
                scannerCallBackListener.onScanComplete(0, null, null, isPriceCheckMode, false, false);
            }
        }

        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        dismissDialogs();
        cancelAllRunnables();
    }

    private void tagRapidScanClose() {
        // Both counters go into one map, so a single scan event carries both rapid_scan_count and
        // rapid_scan_items_count.
        Map<String, String> map = new HashMap<>();
        tagRapidScanClose1(map);
        tagRapidScanClose2(map);
        Utility.tagEvent("scan", map);
    }

    private void tagRapidScanClose2(Map<String, String> map) {
        // Puts the added-item count into ranges of five: 7 gives 6-10, and 46 or more gives 46+. A
        // negative count adds no entry.
        if (rapidScanItemCount == 0) {
            map.put("rapid_scan_items_count", "0");
        } else if (rapidScanItemCount >= 1 && rapidScanItemCount <= 5) {
            map.put("rapid_scan_items_count", "1-5");
        } else if (rapidScanItemCount >= 6 && rapidScanItemCount <= 10) {
            map.put("rapid_scan_items_count", "6-10");
        } else if (rapidScanItemCount >= 11 && rapidScanItemCount <= 15) {
            map.put("rapid_scan_items_count", "11-15");
        } else if (rapidScanItemCount >= 16 && rapidScanItemCount <= 20) {
            map.put("rapid_scan_items_count", "16-20");
        } else if (rapidScanItemCount >= 21 && rapidScanItemCount <= 25) {
            map.put("rapid_scan_items_count", "21-25");
        } else if (rapidScanItemCount >= 26 && rapidScanItemCount <= 30) {
            map.put("rapid_scan_items_count", "26-30");
        } else if (rapidScanItemCount >= 31 && rapidScanItemCount <= 35) {
            map.put("rapid_scan_items_count", "31-35");
        } else if (rapidScanItemCount >= 36 && rapidScanItemCount <= 40) {
            map.put("rapid_scan_items_count", "36-40");
        } else if (rapidScanItemCount >= 41 && rapidScanItemCount <= 45) {
            map.put("rapid_scan_items_count", "41-45");
        } else if (rapidScanItemCount >= 46) {
            map.put("rapid_scan_items_count", "46+");
        }
    }

    private void tagRapidScanClose1(Map<String, String> map) {
        // Uses the same ranges for the number of decodes sent, so 3 gives 1-5.
        if (rapidScanCount == 0) {
            map.put("rapid_scan_count", "0");
        } else if (rapidScanCount >= 1 && rapidScanCount <= 5) {
            map.put("rapid_scan_count", "1-5");
        } else if (rapidScanCount >= 6 && rapidScanCount <= 10) {
            map.put("rapid_scan_count", "6-10");
        } else if (rapidScanCount >= 11 && rapidScanCount <= 15) {
            map.put("rapid_scan_count", "11-15");
        } else if (rapidScanCount >= 16 && rapidScanCount <= 20) {
            map.put("rapid_scan_count", "16-20");
        } else if (rapidScanCount >= 21 && rapidScanCount <= 25) {
            map.put("rapid_scan_count", "21-25");
        } else if (rapidScanCount >= 26 && rapidScanCount <= 30) {
            map.put("rapid_scan_count", "26-30");
        } else if (rapidScanCount >= 31 && rapidScanCount <= 35) {
            map.put("rapid_scan_count", "31-35");
        } else if (rapidScanCount >= 36 && rapidScanCount <= 40) {
            map.put("rapid_scan_count", "36-40");
        } else if (rapidScanCount >= 41 && rapidScanCount <= 45) {
            map.put("rapid_scan_count", "41-45");
        } else if (rapidScanCount >= 46) {
            map.put("rapid_scan_count", "46+");
        }
    }

    private void tagUniqueItemCount() {
        // Logged when a run of two or more identical barcodes ends; a run of 12 gives 11-15.
        Map<String, String> map = new HashMap<>();

        if (uniqueItemCount == 0) {
            map.put("rapid_scan_unique_items_count", "0");
        } else if (uniqueItemCount >= 1 && uniqueItemCount <= 5) {
            map.put("rapid_scan_unique_items_count", "1-5");
        } else if (uniqueItemCount >= 6 && uniqueItemCount <= 10) {
            map.put("rapid_scan_unique_items_count", "6-10");
        } else if (uniqueItemCount >= 11 && uniqueItemCount <= 15) {
            map.put("rapid_scan_unique_items_count", "11-15");
        } else if (uniqueItemCount >= 16 && uniqueItemCount <= 20) {
            map.put("rapid_scan_unique_items_count", "16-20");
        } else if (uniqueItemCount >= 21 && uniqueItemCount <= 25) {
            map.put("rapid_scan_unique_items_count", "21-25");
        } else if (uniqueItemCount >= 26 && uniqueItemCount <= 30) {
            map.put("rapid_scan_unique_items_count", "26-30");
        } else if (uniqueItemCount >= 31 && uniqueItemCount <= 35) {
            map.put("rapid_scan_unique_items_count", "31-35");
        } else if (uniqueItemCount >= 36 && uniqueItemCount <= 40) {
            map.put("rapid_scan_unique_items_count", "36-40");
        } else if (uniqueItemCount >= 41 && uniqueItemCount <= 45) {
            map.put("rapid_scan_unique_items_count", "41-45");
        } else if (uniqueItemCount >= 46) {
            map.put("rapid_scan_unique_items_count", "46+");
        }
        Utility.tagEvent("scan", map);
    }

    @SuppressWarnings("unchecked")
    private void tagScanScreenTimeout() {
        Map map = new HashMap();
        // Chooses the key by mode: checkout and loyalty card use scan_event, add/remove uses
        // scan_result, and any other mode leaves the map empty.
        if (scanMode == CHECKOUT_MODE) {
            map.put("scan_event", "timeout");
        } else if (scanMode == ADD_REMOVE_MODE) {
            map.put("scan_result", "scan_screen_timeout");
        } else if (scanMode == LOYALTY_CARD_MODE) {
            map.put("scan_event", "timeout");
        }
    }

    @SuppressWarnings("unchecked")
    private void tagScanCancel() {
        Map map = new HashMap();
        if (scanMode == CHECKOUT_MODE) {
            map.put("scan_event", "cancel");
        } else if (scanMode == ADD_REMOVE_MODE) {
            // In add/remove mode the value depends on rapid scan: rapid_scan_done if at least one
            // decode was sent, rapid_scan_cancel if none, and scan_cancel when rapid scan is off.
            if (isRapidScanOn) {
                if (rapidScanCount >= 1) {
                    map.put("scan_result", "rapid_scan_done");
                } else {
                    map.put("scan_result", "rapid_scan_cancel");
                }
            } else {
                map.put("scan_result", "scan_cancel");
            }
        } else if (scanMode == LOYALTY_CARD_MODE) {
            map.put("scan_event", "cancel");
        }
    }

    @SuppressWarnings("unchecked")
    private void tagScanTime(int scan_time) {
        Map map = new HashMap();
        // Puts seconds into five-second ranges: 0 to 5 share the first range and 8 gives 6-10. A
        // negative time adds no entry.
        if (scan_time >= 0 && scan_time <= 5) {
            map.put("scan_time", "0-5");
        } else if (scan_time >= 6 && scan_time <= 10) {
            map.put("scan_time", "6-10");
        } else if (scan_time >= 11 && scan_time <= 15) {
            map.put("scan_time", "11-15");
        } else if (scan_time >= 16 && scan_time <= 20) {
            map.put("scan_time", "16-20");
        } else if (scan_time >= 21 && scan_time <= 25) {
            map.put("scan_time", "21-25");
        } else if (scan_time >= 26 && scan_time <= 30) {
            map.put("scan_time", "26-30");
        } else if (scan_time >= 31 && scan_time <= 35) {
            map.put("scan_time", "31-35");
        } else if (scan_time >= 36 && scan_time <= 40) {
            map.put("scan_time", "36-40");
        } else if (scan_time >= 41) {
            map.put("scan_time", "41-45");
        }

    }

    @SuppressWarnings("unchecked")
    private void tagScanDecodeSuccess() {

        Map map = new HashMap();
        // Checkout and add/remove modes log trip_scanner_scan_status with their own scan_mode
        // value; loyalty card mode fills the map with scan_event and scan_mode.
        if (scanMode == CHECKOUT_MODE) {
            map.put("scan_mode", "checkout_scan");
            AXAAnalytics.logEvent("scanner", "trip_scanner_scan_status", map);
        } else if (scanMode == ADD_REMOVE_MODE) {
            map.put("scan_mode", "add_remove");
            AXAAnalytics.logEvent("scanner", "trip_scanner_scan_status", map);
        } else if (scanMode == LOYALTY_CARD_MODE) {
            map.put("scan_event", "success");
            map.put("scan_mode", "loyalty_card");
        }
    }

    /**
     * Shows a warning dialog if repeated scans have been detected
     */
    private void showMultiScanWarning() {
        // The timeout is cancelled first so the screen does not close itself while the question is
        // open; Yes arms it again.
        cancelAllRunnables();
        // Utility.isGL() chooses between a local AlertDialog, kept in multiScanWarningDialog so
        // dismissDialogs can close it, and the shared GenericDialogs two-button dialog.
        if (Utility.isGL()) {
            // Closes any earlier warning or alert so it is not left underneath the new one.
            dismissDialogs();
            multiScanWarningDialog = new AlertDialog.Builder(getActivity()).create();
            multiScanWarningDialog.setCancelable(false);
            multiScanWarningDialog.setTitle("");
            multiScanWarningDialog.setMessage(getString(R.string.scan_pause_message));
            // Setting No Button
            multiScanWarningDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.logInfo(TAG, "[just for sonar 3 ] Which : " + which);
                    dialog.dismiss();
                    // No tags the cancel and ends the session, reporting any items already added.
                    tagScanCancel();
                    checkIfShouldUpdateCart();
                }
            });
            // Setting Yes Button
            multiScanWarningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.logInfo(TAG, "[just for sonar 4 ] Which : " + which);
                    dialog.dismiss();
                    // Yes clears the flag that kept rapid scanning paused and starts a new 45 s
                    // timeout.
                    rapidScanServerCallInProgress = false;
                    setScanningTimeout();
                }
            });
            multiScanWarningDialog.show();
        } else {
            GenericDialogs.showTwoButtonAlertDialog(getActivity(), null, getString(R.string.scan_pause_message),
                    getString(R.string.dialog_yes), getString(R.string.dialog_no), false, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // 0 is the positive button, 1 the negative one
                            if (msg.what == 0) {
                                rapidScanServerCallInProgress = false;
                                setScanningTimeout();
                                return true;
                            } else if (1 == msg.what) {
                                tagScanCancel();
                                checkIfShouldUpdateCart();
                            }
                            // Messages other than the two button codes return false and change
                            // nothing.
                            return false;
                        }
                    }));
        }
        // Logged once for each warning, whichever dialog style was used.
        AXAAnalytics.logEvent("scanner", "multi_scan_warning", null);
    }

    private void dismissDialogs() {
        // dismiss the Permission alert dialog
        if (permissionAlertDialog != null) {
            // Each reference is cleared after dismissal, so a later call does not dismiss the same
            // dialog twice; the warning is dismissed only while it is showing.
            permissionAlertDialog.dismiss();
            permissionAlertDialog = null;
        }
        // dismiss the Settings alert dialog
        if (settingsAlertDialog != null) {
            settingsAlertDialog.dismiss();
            settingsAlertDialog = null;
        }
        //dimiss mult scan warning if open
        if (multiScanWarningDialog != null && multiScanWarningDialog.isShowing()) {
            multiScanWarningDialog.dismiss();
            multiScanWarningDialog = null;
        }
    }

    /**
     * Method to add addMultipleItem if database is not empty
     */
    private void addMultipleItem() {
        // Reads every stored offline item into one request; null means there is nothing to send.
        AddMultipleItemRequest addMultipleItemRequest = OfflineDatabaseHelper.getOfflineItems(databaseHelper);
        if (addMultipleItemRequest != null) {
            // The response returns to handleMessage through a new handler bound to this fragment.
            addMultipleItem(addMultipleItemRequest, new Handler(this));
        }
    }

    /**
     * Add Multiple Item Api Call to add offline items
     *
     * @param addMultipleItemRequest Request with the offline items
     * @param handler                Handler object which handler the response
     */
    public void addMultipleItem(AddMultipleItemRequest addMultipleItemRequest, Handler handler) {
        // The progress dialog appears before the checks. When the handler is bound to this
        // fragment, the next message that reaches handleMessage, even an early error response,
        // dismisses it.
        progressDialog = Utility.showPD(getActivity(), getString(R.string.wait_message_for_cart_update));

        // With the library not loaded, or outside a trip, no call is made and an error response
        // goes to the handler instead.
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(handler, new AddItemResponse());
            return;
        }

        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(handler, new AddItemResponse());
            return;
        }

        AddMultipleItemAgent callAgent = new AddMultipleItemAgent(handler);
        callAgent.execute(addMultipleItemRequest, handler);
    }

    /**
     * Method to show successfully uploaded offline items alerts
     *
     * @param addMultipleItemResponse AddMultipleItemResponse Response object
     */
    private void showOfflineSuccessAlert(AddMultipleItemResponse addMultipleItemResponse) {
        // Passes this fragment as the OfflineAlertFinishEvent; its onComplete does nothing here.
        new OfflineUploadAlerts(getActivity(), addMultipleItemResponse, this).displayAlerts();
    }

    /**
     * Method to show an alert if offline-items upload fails
     */
    private void showOfflineFailedAlert() {
        if (Utility.isGL()) {
            // Keeps a second failure from stacking another alert over one already showing; OK
            // clears the reference so the next failure can show again.
            if (offlineErrorAlert != null && offlineErrorAlert.isShowing()) {
                Logger.logError(TAG, "Offline Error Alert is already showing...");
                return;
            }

            String errorContent = getString(R.string.failed_to_add_offline_items_will_try_again);
            offlineErrorAlert = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.failed_to_add_offline_items)
                    .setMessage(errorContent)
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            offlineErrorAlert = null;
                        }
                    }).create();
            offlineErrorAlert.show();
        } else {
            GenericDialogs.showOneButtonAlertDialog(getActivity(), getString(R.string.failed_to_add_offline_items),
                    getString(R.string.failed_to_add_offline_items_will_try_again), R.string.dialog_ok,
                    false, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Button message 0 from the shared dialog clears the stored alert
                            // reference.
                            if (msg.what == 0) {
                                offlineErrorAlert = null;
                                return true;
                            }
                            return false;
                        }
                    }));
        }
    }

    /**
     * Called by the capture library with each session result. Only the first newly recognized
     * barcode is used, and others in the same frame are ignored. The symbology name is trimmed and
     * upper-cased before Utility maps it to the app's Symbology.
     */
    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    @Override
    public void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData data) {
        final ScannerDecodeResponse scannerDecodeResponse = new ScannerDecodeResponse();

        // A frame with no new barcode returns at once, before anything is posted.
        if (session.getNewlyRecognizedBarcodes().isEmpty()) return;
        Barcode barcode = session.getNewlyRecognizedBarcodes().get(0);
        scannerDecodeResponse.setBarcode(barcode.getData());
        scannerDecodeResponse.setSymbology(Utility.getCurrentSymbology(barcode.getSymbology().name().trim().toUpperCase()));
        scannerDecodeResponse.setResponseStatus(ResponseStatus.SUCCESS);

        Logger.logInfo(TAG, "Scanned Barcode : " + barcode.getData() + " Symbology: " + barcode.getSymbology().name());

        // the onBarcodeScanned is executed on the background thread, post it to the handler to execute on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Putting the result in message.obj lets handleMessage pick the decode branch by
                // its type.
                Message message = new Message();
                message.obj = scannerDecodeResponse;
                mHandler.sendMessage(message);
            }
        });
    }

    private void removeScannerListeners() {
        // remove the listeners from, barcodeCapture, scanner, handler
        if (barcodeCapture != null) {
            barcodeCapture.removeListener(this);
            // Removing the mode from the data capture context stops frame processing for this
            // capture.
            scanner.dataCaptureContext.removeMode(barcodeCapture);
        }

        if (handler != null) {
            // Clearing the queue also drops pending posts such as the delayed re-enable from
            // resumeFrameSource and any queued torch change.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onObservationStarted(BarcodeCapture barcodeCapture) {
        // Only the start of observation is logged; the other capture callbacks below do nothing.
        Logger.logInfo(TAG, "onObservationStarted");
    }

    @Override
    public void onObservationStopped(BarcodeCapture barcodeCapture) {
        // Do nothing
    }

    @Override
    public void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession barcodeCaptureSession, FrameData frameData) {
        // Do nothing
    }

    /**
     * Required by OfflineAlertFinishEvent; no action is taken when the offline alerts finish.
     */
    @Override
    public void onComplete() {
        // Do nothing
    }
}
