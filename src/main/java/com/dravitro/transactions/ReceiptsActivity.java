/*
 * Shows one receipt fetched by reference id. onCreate binds views, and getReceipt starts a
 * ReceiptsService that posts its result as a Message to a Handler bound to this activity, so
 * handleMessage runs later on the main thread. On success, handleMessage fills the store header,
 * totals, scanned-items list and payment rows, and reveals the payment block that initViews hides.
 * Otherwise receiptsFailed shows the unavailable notice. The progress dialog opened by getReceipt
 * is hidden in handleMessage and again in onDestroy.
 */
package com.dravitro.transactions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.BaseWalletActivity;
import com.telrovan.mcscan.R;

import java.util.List;

public class ReceiptsActivity extends BaseWalletActivity implements Handler.Callback {
    private RecyclerView scannedItemsRecycler;
    private TextView shopNameView;
    private TextView shopNumberView;
    private TextView addressView;
    private TextView phoneNumberView;
    private TextView dateView;
    private TextView totalSavingsTitle;
    private TextView totalSavingsPlaceHolder;
    private TextView taxTitle;
    private TextView taxPlaceHolder;
    private LinearLayout paydiantView;
    private TextView totalTitle;
    private TextView totalPlaceHolder;
    private ProgressDialog progressDialog;
    private TextView receiptUnavailableView;
    private TextView paydiantIdPlaceHolder;
    private TextView payPalIdPlaceHolder;
    private TextView googlePayIdPlaceHolder;
    private TextView dpanIdPlaceHolder;
    private RelativeLayout paydiantIdView;
    private RelativeLayout payPalIdView;
    private RelativeLayout googlePayIdView;
    private RelativeLayout dpanIdView;
    private String paydiantReferenceId = "";
    private RelativeLayout paymentTypeView;
    private TextView paymentTypeTitle;
    private TextView paymentTypePlaceholder;
    /**
     * Payment type shown on the receipt; it is null when the intent has no tender extra, which
     * hides its row just as an empty value does.
     */
    private String tenderValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_receipts);
        // FLAG_SECURE keeps the receipt out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // initViews runs first so that updateUi and receiptsFailed find their views, and so the
        // payment block is hidden before any result arrives.
        initViews();
        getReceipt();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar is rebuilt on every resume, with the logout and profile icons hidden for
        // this screen.
        View view = setUpActionBarForWallet(this);
        if (view != null) {
            view.findViewById(R.id.logout).setVisibility(View.GONE);
            view.findViewById(R.id.profileIcon).setVisibility(View.GONE);
            setCustomTitle(getString(R.string.receipt_details));
            setUpBackButton(view);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // finishing activity.
        Utility.hidePD(progressDialog);
        super.onDestroy();
        progressDialog = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Hidden first on every message, whatever the outcome.
        Utility.hidePD(progressDialog);
        // A null message or payload, which is the service's failure path with status -1, shows the
        // failure view and marks the message as handled.
        if (msg != null && msg.obj != null) {
            if (msg.obj instanceof ReceiptsDetails) {
                ReceiptsDetails receiptsDetails = (ReceiptsDetails) msg.obj;
                if (receiptsDetails.isSuccess()) {
                    Utility.tagEvent("mobile_transaction_history", "mobile_receipt_detail", "LR_SUCCESS");
                    updateUi(receiptsDetails);
                    setScannedItemsAdapter(receiptsDetails.getScannedItems());
                    // Only the reference id and the tender value are known here; the three empty
                    // strings hide the PayPal, Google Pay and DPAN rows.
                    updateTransactionData(paydiantReferenceId, tenderValue, "", "", "");
                    receiptUnavailableView.setVisibility(View.GONE);
                    paydiantView.setVisibility(View.VISIBLE);

                    return true;
                } else {
                    // An unsuccessful ReceiptsDetails, such as one with no scanned items, shows
                    // the failure view and then falls through to return false.
                    receiptsFailed();
                }
            }

        } else {
            receiptsFailed();
            return true;
        }
        // False tells the Handler the message was not consumed; this covers unsuccessful details
        // and payloads of any other type, which change nothing on screen.
        return false;
    }

    /**
     * Logs the error event and swaps the payment block for the unavailable notice.
     */
    private void receiptsFailed() {
        Utility.tagEvent("mobile_transaction_history", "mobile_receipt_detail", "ERROR");
        receiptUnavailableView.setVisibility(View.VISIBLE);
        paydiantView.setVisibility(View.GONE);
    }

    /**
     * Binds the views from the layout; the payment block starts hidden and only a successful
     * result reveals it.
     */
    private void initViews() {
        scannedItemsRecycler = findViewById(R.id.scannedItemsRecycler);
        shopNameView = findViewById(R.id.shopNameView);
        shopNumberView = findViewById(R.id.shopNumberView);
        addressView = findViewById(R.id.addressView);
        phoneNumberView = findViewById(R.id.phoneNumberView);
        dateView = findViewById(R.id.dateView);
        totalSavingsTitle = findViewById(R.id.totalSavingsTitle);
        totalSavingsPlaceHolder = findViewById(R.id.totalSavingsPlaceHolder);
        taxTitle = findViewById(R.id.taxTitle);
        taxPlaceHolder = findViewById(R.id.taxPlaceHolder);
        totalTitle = findViewById(R.id.totalTitle);
        totalPlaceHolder = findViewById(R.id.totalPlaceHolder);
        receiptUnavailableView = findViewById(R.id.receiptUnavailableView);
        paydiantIdView = findViewById(R.id.layoutPaydientId);
        payPalIdView = findViewById(R.id.layoutPayPalId);
        googlePayIdView = findViewById(R.id.layoutGoogleId);
        dpanIdView = findViewById(R.id.layoutDPANId);
        paydiantIdPlaceHolder = findViewById(R.id.paydientIdPlaceHolder);
        payPalIdPlaceHolder = findViewById(R.id.paypalIdPlaceHolder);
        googlePayIdPlaceHolder = findViewById(R.id.googlePayPlaceHolder);
        dpanIdPlaceHolder = findViewById(R.id.dpanPlaceHolder);
        paydiantView = findViewById(R.id.layoutPaydiant);
        paymentTypeView = findViewById(R.id.layoutPaymentType);
        paymentTypeTitle = findViewById(R.id.paymentTypePlaceHolder);
        paymentTypePlaceholder = findViewById(R.id.paymentTypePlaceHolder);
        paydiantView.setVisibility(View.GONE);
    }

    private void getReceipt() {
        // Without the reference id extra no request is sent and no dialog is shown, so the screen
        // stays with the payment block hidden.
        if ((getIntent().getExtras() != null) && (getIntent().getExtras().getString(getString(R.string.paydiantReferenceId))) != null) {
            progressDialog = Utility.showPD(this, getString(R.string.please_wait_message));
            paydiantReferenceId = getIntent().getExtras().getString(getString(R.string.paydiantReferenceId));
            tenderValue = getIntent().getExtras().getString(getString(R.string.tenderValue));
            // A Handler created on the main thread routes the service's result to handleMessage;
            // setParams must come before execute because it builds the request URL.
            ReceiptsService receiptsService = new ReceiptsService(this, new Handler(this));
            receiptsService.setParams(paydiantReferenceId);
            receiptsService.execute();
        }
    }

    /**
     * Expects the action-bar view to contain a back TextView; tapping it behaves like the system
     * back button.
     */
    void setUpBackButton(View v){
        TextView back = v.findViewById(R.id.back);
        back.setText(getString(R.string.back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * The list comes from a successful result, which the service produces only with at least one
     * item.
     */
    private void setScannedItemsAdapter(List<ScannedItems> scannedItems) {
        receiptUnavailableView.setVisibility(View.GONE);
        ScannedItemsAdapter scannedItemsAdapter = new ScannedItemsAdapter(this, scannedItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        scannedItemsRecycler.setLayoutManager(mLayoutManager);
        scannedItemsRecycler.setItemAnimator(new DefaultItemAnimator());
        scannedItemsRecycler.setAdapter(scannedItemsAdapter);
        // With more than three items the scrollbar stays visible: four items keep it shown, while
        // three let it fade.
        if (scannedItems.size() > 3) {
            scannedItemsRecycler.setScrollbarFadingEnabled(false);
        }
    }

    /**
     * Each empty field hides its view; this method only ever hides views and never makes one
     * visible again.
     */
    private void updateUi(ReceiptsDetails receiptsDetails) {
        //Shop Name
        shopNameView.setText(getString(R.string.shop_name));
        //Shop Number
        if (!TextUtils.isEmpty(receiptsDetails.getStoreId())) {
            // A store id of 12 is shown as "[Store #12]".
            String shopNumber = "[Store #" + receiptsDetails.getStoreId() + "]";
            shopNumberView.setText(shopNumber);
        } else {
            shopNumberView.setVisibility(View.GONE);
        }

        //Shop Address
        if (!TextUtils.isEmpty(receiptsDetails.getAddressline1())) {
            addressView.setText(receiptsDetails.getAddressline1());
        } else {
            addressView.setVisibility(View.GONE);
        }

        //Phone number
        if (!TextUtils.isEmpty(receiptsDetails.getPhoneNumber())) {
            // Prefixes the number with the localized telephone label and a space.
            String phoneNumber = getString(R.string.store_telephone) + " " + receiptsDetails.getPhoneNumber();
            phoneNumberView.setText(phoneNumber);
        } else {
            phoneNumberView.setVisibility(View.GONE);
        }

        //Date
        if (!TextUtils.isEmpty(receiptsDetails.getTripDate())) {
            dateView.setText(receiptsDetails.getTripDate());
        } else {
            dateView.setVisibility(View.GONE);
        }

        // Savings need all three amounts; e.g. gross 10.00, net 8.50 and tax 0.50 give |10.00 -
        // 8.50 + 0.50| = 2.00 before Utility.round.
        if (!TextUtils.isEmpty(receiptsDetails.getNetTotal()) && !TextUtils.isEmpty(receiptsDetails.getGrossTotal()) && !TextUtils.isEmpty(receiptsDetails.getTax())) {
            totalSavingsTitle.setText(getString(R.string.total_savings));
            // Stays 0.00 if any of the three amounts fails to parse.
            String savings = "0.00";
            try {
                savings = Utility.round(Math.abs(Double.parseDouble(receiptsDetails.getGrossTotal()) - Double.parseDouble(receiptsDetails.getNetTotal()) + Double.parseDouble(receiptsDetails.getTax())));
            } catch (Exception ex) {
                Logger.logDebug("ReceiptsActivity", "ERROR : " + ex);
            }
            totalSavingsPlaceHolder.setText(savings);
        } else {
            totalSavingsTitle.setVisibility(View.GONE);
            totalSavingsPlaceHolder.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(receiptsDetails.getTax())) {
            taxTitle.setText(getString(R.string.checkout_tax));
            String scannedTax = "0.00";
            try {
                scannedTax = Utility.round(Double.parseDouble(receiptsDetails.getTax()));
            } catch (Exception ex) {
                Logger.logDebug("ReceiptsActivity", "ERROR : " + ex);
            }
            taxPlaceHolder.setText(scannedTax);
        } else {
            taxTitle.setVisibility(View.GONE);
            taxPlaceHolder.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(receiptsDetails.getNetTotal())) {
            // Unlike savings and tax, an unparseable net total falls back to the raw response text
            // rather than 0.00.
            String netTotal = receiptsDetails.getNetTotal();
            try {
                netTotal = Utility.round(Double.parseDouble(receiptsDetails.getNetTotal()));
            } catch (Exception ex) {
                Logger.logDebug("ReceiptsActivity", "ERROR : " + ex);
            }
            totalTitle.setText(getString(R.string.total));
            totalPlaceHolder.setText(netTotal);
        } else {
            totalTitle.setVisibility(View.GONE);
            totalPlaceHolder.setVisibility(View.GONE);
        }

    }

    /**
     * Each value controls its own row: non-empty text shows the row with that text, while empty or
     * null hides it, so repeated calls with new data leave every row consistent.
     */
    private void updateTransactionData(String paydiantId, String paymentType, String payPalId, String googlePayId, String dpanId) {
        if (!TextUtils.isEmpty(paydiantId)) {
            paydiantIdView.setVisibility(View.VISIBLE);
            paydiantIdPlaceHolder.setText(paydiantId);
        } else {
            paydiantIdView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(paymentType)) {
            paymentTypeView.setVisibility(View.VISIBLE);
            paymentTypePlaceholder.setText(paymentType);
        } else {
            paymentTypeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(payPalId)) {
            payPalIdView.setVisibility(View.VISIBLE);
            payPalIdPlaceHolder.setText(payPalId);
        } else {
            payPalIdView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(googlePayId)) {
            googlePayIdView.setVisibility(View.VISIBLE);
            googlePayIdPlaceHolder.setText(googlePayId);
        } else {
            googlePayIdView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(dpanId)) {
            dpanIdView.setVisibility(View.VISIBLE);
            dpanIdPlaceHolder.setText(dpanId);
        } else {
            dpanIdView.setVisibility(View.GONE);
        }
    }

}
