package com.dravitro.homescreen;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.dialogs.PriceDialog;
import com.dravitro.interfaces.CartDrawerEventListener;
import com.dravitro.interfaces.NewTCPopUpCallback;
import com.dravitro.interfaces.ScanEventListener;
import com.dravitro.interfaces.ScannerCallBackListener;
import com.dravitro.tutorials.overlays.CheckOutTutorialOverlay;
import com.dravitro.tutorials.overlays.CouponsOverlayTab1Tutorial;
import com.dravitro.tutorials.overlays.CouponsOverlayTab2Tutorial;
import com.dravitro.tutorials.overlays.ItemDetailsOverlay;
import com.dravitro.tutorials.overlays.WalletTutorialOverlay;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.telrovan.mcscan.R;

public class HomeScreen extends BaseFragmentActivity implements
        CartDrawerEventListener, Handler.Callback,
        ScanEventListener, ScannerCallBackListener, View.OnClickListener,
        PriceDialog.PriceDialogClick, NewTCPopUpCallback {

    public static final String TAG = HomeScreen.class.getSimpleName();
    private FragmentManager fm;
    private NewTCPopUp newTCPopUp;
    private boolean startTripInProgress = false;
    private static Context context;
    private String customerEmail;

    private CheckOutTutorialOverlay checkOutTutorialOverlay;

    private CouponsOverlayTab1Tutorial couponsOverlayTab1Tutorial;

    private CouponsOverlayTab2Tutorial couponsOverlayTab2Tutorial;

    private ItemDetailsOverlay itemDetailsOverlay;

    private WalletTutorialOverlay walletTutorialOverlay;

    /**
     * Overlays may be null, in which case nothing happens. The screenshot is uploaded only when
     * the overlay is shown, not when it is hidden.
     */
    public void showCheckoutTutorial(boolean needToAnnounce) {
        if (checkOutTutorialOverlay != null) {
            checkOutTutorialOverlay.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
            if (needToAnnounce) {
                AXAAnalytics.uploadScreenshot("Home Checkout Tutorial Screen");
            }
        }
    }

    public void showCouponsTab1Tutorial(boolean needToAnnounce) {
        if (couponsOverlayTab1Tutorial != null) {
            couponsOverlayTab1Tutorial.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
        }
    }

    public void showCouponsTab2Tutorial(boolean flag) {
        if (couponsOverlayTab2Tutorial != null) {
            couponsOverlayTab2Tutorial.setVisibility((flag) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The layout is set before visibility changes, so the overlay never appears with the previous
     * layout.
     */
    public void showItemDetailsOverlay(boolean needToTrigger, boolean verification, boolean age, boolean ageAndVerification) {
        if (itemDetailsOverlay != null) {
            itemDetailsOverlay.setLayout(verification, age, ageAndVerification);
            itemDetailsOverlay.setVisibility((needToTrigger) ? View.VISIBLE : View.GONE);
            if (needToTrigger) {
                AXAAnalytics.uploadScreenshot("Item Details Tutorial Screen");
            }
        }
    }

    public void showWalletTutorial(boolean needToAnnounce) {
        // The overlay is used on GL builds, and for hiding on any build. Showing it elsewhere
        // opens an alert instead, and the shortcut alert follows only after its button is pressed.
        if (Utility.isGL() || !needToAnnounce) {
            if (walletTutorialOverlay != null) {
                walletTutorialOverlay.setVisibility((needToAnnounce) ? View.VISIBLE : View.GONE);
            }
        } else {
            GenericDialogs.showOneButtonAlertDialog(HomeScreen.this, null, getString(R.string.wallet_alert_tutorial), R.string.dialog_ok, false, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // 0: the dialog's button was clicked
                    if (msg.what == 0) {
                        showShortCutAlert();
                        return true;
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Nulling the field makes repeated calls a no-op and lets processTCResponse create a fresh
     * popup.
     */
    void hideTCPopup() {
        if ((newTCPopUp != null)) {
            newTCPopUp.dismiss();
            newTCPopUp = null;
        }
    }

    /**
     * Reads the start-trip response and decides between an incomplete-profile alert, resuming
     * directly, or showing the terms popup with the already-accepted side marked. The progress
     * dialog and buttons are cleared first in every case.
     */
    void processTCResponse(StartTripResponse startTripResponse) {
        Logger.logError(TAG, "Email registered : " + startTripResponse.getIsProfileCompleted());
        Logger.logError(TAG, "SCAN IT Terms & Conditions accepted : " + startTripResponse.isScanitTcAgreed());
        Logger.logError(TAG, "Banner Terms & Conditions accepted : " + startTripResponse.isBrandTcAccepted());
        dismissDialog();
        clearAllButtons();
        if (!startTripResponse.getIsProfileCompleted()) {
            GenericDialogs.showAlertDialog(context, "", getResources().getString(R.string.dialog_profile_incomplete_msg));
        } else {
            // user profile is complete
            customerEmail = startTripResponse.getEmail();
            Logger.logInfo(TAG, "User Email: " + customerEmail);
            if (startTripResponse.isScanitTcAgreed() && startTripResponse.isBrandTcAccepted()) {
                MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
                MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
                // Resuming here happens only when both terms are accepted and the email is null or
                // blank. With a non-blank email, control falls through to the popup branches
                // below.
                if ((customerEmail == null) || (customerEmail.trim().isEmpty())) {
                    // Clear the in-progress flag before resuming, so a later start trip is not
                    // treated as still running.
                    startTripInProgress = false;
                    hideTCPopup();
                    resumeFromSettingsCall();
                    return;
                }
            }

            // Reached whenever the SCAN IT terms are agreed, so the popup marks only that side
            // accepted and leaves the banner terms to accept.
            if (startTripResponse.isScanitTcAgreed()) {
                newTCPopUp = new NewTCPopUp();
                newTCPopUp.setCallback(this);
                newTCPopUp.setBrandPopupAccepted(false);
                newTCPopUp.setScanITPopupAccepted(true);
                newTCPopUp.show(fm, "TCPopUp");
                AXAAnalytics.logEvent("New_TC", "new_banner_tc_display", null);
                return;
            }

            // Only the banner terms are accepted here, so the popup asks for the SCAN IT terms
            // alone.
            if (startTripResponse.isBrandTcAccepted()) {
                newTCPopUp = new NewTCPopUp();
                newTCPopUp.setCallback(this);
                newTCPopUp.setBrandPopupAccepted(true);
                newTCPopUp.setScanITPopupAccepted(false);
                newTCPopUp.show(fm, "TCPopUp");
                AXAAnalytics.logEvent("New_TC", "new_scanit_tc_display", null);
                return;
            }

            // Neither set of terms is accepted, so the popup asks for both.
            newTCPopUp = new NewTCPopUp();
            newTCPopUp.setCallback(this);
            newTCPopUp.setBrandPopupAccepted(false);
            newTCPopUp.setScanITPopupAccepted(false);
            newTCPopUp.show(fm, "TCPopUp");
            AXAAnalytics.logEvent("New_TC", "new_scanit_tc_display", null);
        }
    }

}
