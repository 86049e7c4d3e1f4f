/*
 * Shows a non-cancelable prompt asking whether to pay the checkout total with the default card,
 * shows that card's network image, and passes the answer on to the host activity. Yes starts
 * ProximityFlow with a bundle of the payment URI, network type, total and trip id. No opens
 * WalletCheckoutCardsActivity. Each is started for a result on the host, which must be a
 * WalletMainActivity or ProximityFlow for anything to start. Two chained 60-second timers on one
 * Handler first show a reminder alert, then replace it with a final alert that finishes the host
 * with result 0. Button taps that close the prompt clear the timers, and so does detaching its
 * window.
 */
package com.dravitro.wallet.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.proximity.ProximityFlow;
import com.dravitro.util.FontUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletCheckoutCardsActivity;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.utils.WalletUtils;
import com.telrovan.mcscan.R;

public class DefaultPaymentDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Bundle keys for the started activity; the total and trip id are stored under plain string
     * keys in setUpPaymentBundle.
     */
    public static final String KEY_PAYMENT_URI = "KEY_PAYMENT_URI";
    public static final String KEY_PAYMENT_NETWORK_TYPE = "KEY_PAYMENT_NETWORK_TYPE";

    private Context context;

    private Button btnNo;
    private Button btnYes;
    private AlertDialog payAtRegisterAlert;
    /**
     * Holds the first-timeout alert so the second timer can dismiss it; payAtRegisterAlert holds
     * the final alert on the isGL path.
     */
    private AlertDialog defaultimedoutAlert;
    private Bundle paymentBundle;
    /**
     * Created in onCreate and set to null by clearHandlers. Both timers are posted to it, so one
     * removeCallbacksAndMessages(null) cancels whichever is pending.
     */
    private Handler timeoutHandler;

    private String paymentUri;
    private String networkType;
    private String tripId;
    private String checkoutTotal;

    /**
     * Final-timeout dialog on the non-isGL path, kept so a later call can dismiss the earlier one
     * first.
     */
    WalletDialog walletDialog;

    public DefaultPaymentDialog(Context context, String paymentUri, String networkType, String checkoutTotal, String tripId) {
        super(context);
        this.context = context;
        this.paymentUri = paymentUri;
        this.networkType = networkType;
        this.checkoutTotal=checkoutTotal;
        this.tripId=tripId;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prevents android's title bar from being displayed
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_payment_default);
        // Back press and outside taps cannot close the prompt; it ends only through its buttons or
        // the timeout alerts.
        setCancelable(false);

        TextView tvMessage = (TextView) findViewById(R.id.text_message);
        ImageView ivDefaultCard = (ImageView) findViewById(R.id.image_default_card);

        btnNo = (Button) findViewById(R.id.button_proximity_payment_popup_no);
        btnYes = (Button) findViewById(R.id.button_proximity_payment_popup_yes);

        tvMessage.setText(context.getString(R.string.wallet_alert_default_amount,checkoutTotal));
        WalletUtils.setDefaultCardImage(networkType, ivDefaultCard);

        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        // Created without a Looper, so it binds to the thread running onCreate, and the timeout
        // runnables run on that thread too.
        timeoutHandler = new Handler();

        FontUtils.setBoldFont(tvMessage);
        // The bundle is built once here from the constructor values, before either button can be
        // tapped.
        setUpPaymentBundle();
        // Starts the chain: the reminder appears 60 s after onCreate and the final alert 120 s
        // after, unless a tap clears the timers first.
        setFirstTimeout();
    }

    private void setUpPaymentBundle() {
        paymentBundle = new Bundle();
        paymentBundle.putString(KEY_PAYMENT_URI, paymentUri);
        paymentBundle.putString(KEY_PAYMENT_NETWORK_TYPE, networkType);
        paymentBundle.putString("netTotalValue",checkoutTotal);
        paymentBundle.putString("TRIP_ID",tripId);
    }

    @Override
    public void onClick(View v) {
        // The prompt is dismissed and its timers cancelled before branching, so no timeout alert
        // can appear over the activity launched next.
        dismiss();
        clearHandlers();
        if (v == btnYes) {
            openProximityBeaconActivity();
            Utility.tagEvent("mobile_payment","default_pay","YES");
            AXAAnalytics.logEvent("mobile_payment","default_payment_yes",null);
        }

        if (v == btnNo) {
            showWalletCheckoutCards();
            Utility.tagEvent("mobile_payment","default_pay","NO");
            AXAAnalytics.logEvent("mobile_payment","default_payment_no",null);
        }
    }


    /**
     * DEFAULT_PAY_YES_TAPPED is added only when the host is WalletMainActivity; both hosts get the
     * result under request code 9999. With any other context type nothing is started.
     */
    private void openProximityBeaconActivity() {
        Intent i = new Intent(context, ProximityFlow.class);
        i.putExtras(paymentBundle);
        if (context != null) {
            if (context instanceof WalletMainActivity) {
                i.putExtra("DEFAULT_PAY_YES_TAPPED", true);
                ((WalletMainActivity) context).startActivityForResult(i, 9999);
            } else if (context instanceof ProximityFlow) {
                ((ProximityFlow) context).startActivityForResult(i, 9999);
            }
        }
    }

    /**
     * Starts the card list with no extras under request code 10; as with Yes, other host types
     * start nothing.
     */
    private void showWalletCheckoutCards() {
        Intent i = new Intent(context, WalletCheckoutCardsActivity.class);
        if (context != null) {
            if (context instanceof WalletMainActivity) {
                ((WalletMainActivity) context).startActivityForResult(i, 10);
            } else if (context instanceof ProximityFlow) {
                ((ProximityFlow) context).startActivityForResult(i, 10);
            }
        }
    }

    private void setFirstTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDefaultPaymentAlertTimeoutAlert();
                // The second timer is posted only after the first fires, so the two delays add up
                // rather than run in parallel; tapping Yes on the reminder leaves it pending.
                createPayAtRegisterHandler();
            }
        }, 60000L);
    }

    private void createPayAtRegisterHandler() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the reminder first so the final alert does not stack on it; only the isGL
                // path stores its alert in defaultimedoutAlert, so only that one is closed here.
                dismissDefaultPaymentAlert();
                showPayAtRegisterAlert();
            }
        }, 60000L);
    }

    private void dismissDefaultPaymentAlert() {
        if (defaultimedoutAlert != null) {
            defaultimedoutAlert.dismiss();
        }
    }

    private void clearHandlers() {
        if (timeoutHandler != null) {
            // A null token removes every pending runnable and message on this handler, covering
            // both timers.
            timeoutHandler.removeCallbacksAndMessages(null);
            // Nulling it makes repeat calls, from onClick and then onDetachedFromWindow, do
            // nothing.
            timeoutHandler = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window detaches when the dialog is dismissed, so the timers also stop when it is
        // closed from outside its own buttons.
        clearHandlers();
    }

    /**
     * Assumes context is an Activity, otherwise the cast throws; result code 0 equals
     * Activity.RESULT_CANCELED, and finish closes the host the prompt was shown over.
     */
    private void sendFailedCallbackAndClose() {
        Intent i = new Intent();
        ((Activity) context).setResult(0, i);
        ((Activity) context).finish();
    }


    //DEFAULT CARD FIRST TIME OUT POPUP
    private void showDefaultPaymentAlertTimeoutAlert() {

        // isGL chooses between a platform AlertDialog and the GenericDialogs helper; both offer
        // the same two choices.
        if (Utility.isGL()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.wallet_alert_default_timeout_first));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.wallet_alert_button_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Yes only closes the reminder: the prompt stays up and the second timer keeps
                    // running.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.wallet_alert_button_payregister), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Pay at register stops the pending final timer before closing both dialogs
                    // and ending the host with a cancelled result.
                    clearHandlers();
                    dialog.dismiss();
                    DefaultPaymentDialog.this.dismiss();
                    sendFailedCallbackAndClose();
                }
            });
            defaultimedoutAlert = builder.create();
            defaultimedoutAlert.show();
        } else {
            GenericDialogs.showTwoButtonAlertDialog(context, null, context.getString(R.string.wallet_alert_default_timeout_first), context.getString(R.string.wallet_alert_button_yes),
                    context.getString(R.string.wallet_alert_button_payregister),
                    false, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {


                            if (msg.what == 0) {
                                //Yes button clicked.
                                return true;
                            } else if(1 == msg.what) {
                                //Pay at register button clicked.
                                clearHandlers();
                                DefaultPaymentDialog.this.dismiss();
                                sendFailedCallbackAndClose();
                                return true;

                            }

                            // Any other what value is left unhandled, so the Handler's own
                            // handleMessage receives it.
                            return false;
                        }
                    }));
        }

    }

    //DEFAULT CARD SECOND TIME OUT POPUP
    private void showPayAtRegisterAlert() {

        if (Utility.isGL()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.wallet_alert_default_timeout_second));
            builder.setCancelable(false);
            builder.setNeutralButton(context.getString(R.string.wallet_alert_button_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    DefaultPaymentDialog.this.dismiss();
                    sendFailedCallbackAndClose();
                }
            });
            payAtRegisterAlert = builder.create();
            payAtRegisterAlert.show();
        } else {

            if (walletDialog != null && walletDialog.isShowing())
                walletDialog.dismiss();

            // With a null cancel text WalletDialog hides its cancel button, so only OK (what 0)
            // can reach this callback.
            walletDialog = new WalletDialog(context, null, context.getString(R.string.wallet_alert_default_timeout_second),
                    context.getString(R.string.wallet_alert_button_OK),
                    null, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Closes both dialogs and finishes the host with result 0, the same end as the
                    // OK button on the isGL path.
                    walletDialog.dismiss();
                    DefaultPaymentDialog.this.dismiss();
                    sendFailedCallbackAndClose();
                    return false;
                }
            }));
            walletDialog.setCancelable(false);
            walletDialog.show();
        }
    }


}
