/*
 * Offers email, print or no-receipt choices in a non-cancelable bottom sheet and forwards the
 * choice to a ReceiptOptionListener. It also requests a CSAT rating flag, and the response may
 * open a rating dialog. The constructor starts the rating request, then builds the sheet.
 * openBottomSheet shows it, and hideBottomSheet dismisses it and drops the dialog, so a hidden
 * sheet cannot be reopened unless initBottomSheet runs again. The trip ID given to setTripID is
 * read only when the rating response arrives.
 */
package com.dravitro.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.dialogs.RatingDialog;
import com.dravitro.interfaces.ReceiptOptionListener;
import com.dravitro.models.GetCsatResponse;
import com.dravitro.webservices.GetCSATRatingService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telrovan.mcscan.R;

public class PrintReceiptBottomSheet implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "PrintReceiptBottomSheet";

    TextView tvReceiptTitle, tvEmailOnly, tvPrintOnly, tvNoReceipt;
    RelativeLayout linEmailOnly, linPrintOnly;
    View divEmailOnly, div1;
    ReceiptOptionListener receiptOptionListener;
    private Activity activity;
    private BottomSheetDialog dialog;
    /**
     * Empty until setTripID is called; it is passed to the rating dialog with whatever value it
     * holds when the response is handled.
     */
    private String trip_id = "";

    public PrintReceiptBottomSheet(Activity activity, ReceiptOptionListener receiptOptionListener) {
        this.activity = activity;
        this.receiptOptionListener = receiptOptionListener;
        // The request starts before the views exist; handleMessage uses only activity and trip_id,
        // not the sheet.
        callGetCsatRating();
        initBottomSheet();
    }

    public void initBottomSheet() {
        // With no activity, dialog stays null, and openBottomSheet and hideBottomSheet then only
        // log errors.
        if (activity == null) {
            Logger.logError(TAG, "Activity is Null for Bottom sheet");
            return;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.print_bottom_sheet, null);
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);

        initViews(view);
    }

    public void initViews(View view) {
        tvReceiptTitle = view.findViewById(R.id.tvReceiptTitle);
        tvEmailOnly = view.findViewById(R.id.tvEmailOnly);
        tvPrintOnly = view.findViewById(R.id.tvPrintOnly);
        tvNoReceipt = view.findViewById(R.id.tvNoReceipt);

        linEmailOnly = view.findViewById(R.id.linEmailOnly);
        linPrintOnly = view.findViewById(R.id.linPrintOnly);

        div1 = view.findViewById(R.id.div1);
        divEmailOnly = view.findViewById(R.id.divEmailOnly);


        // All three clicks go to onClick, which tells the views apart by reference identity.
        tvEmailOnly.setOnClickListener(this);
        tvPrintOnly.setOnClickListener(this);
        tvNoReceipt.setOnClickListener(this);
    }


    public void openBottomSheet() {
        if (dialog == null) {
            Logger.logError(TAG, "Error opening Bottom sheet.");
            return;
        }

        dialog.setCancelable(false);
        dialog.show();
    }

    private void callGetCsatRating() {
        GetCSATRatingService getCSATRatingService = new GetCSATRatingService(activity, new Handler(this));
        getCSATRatingService.setParams();
        getCSATRatingService.execute();
    }

    public void hideBottomSheet() {
        if (dialog == null) {
            Logger.logError(TAG, "Error Closing Bottom sheet.");
            return;
        }

        dialog.dismiss();
        // Nulling the dialog makes isShowing return false and makes a later openBottomSheet log an
        // error instead of showing anything.
        dialog = null;

        Logger.logInfo(TAG, "Bottom Sheet Closed.");
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        if (receiptOptionListener == null) {
            Logger.logError(TAG, "No Listener callback set");
            return;
        }

        if (view == tvEmailOnly) {
            receiptOptionListener.onEmailOnlyClick();
        } else if (view == tvPrintOnly) {
            receiptOptionListener.onPrintOnlyClick();
        } else if (view == tvNoReceipt) {
            // Only the no-receipt choice closes the sheet here; after an email or print choice,
            // the caller has to call hideBottomSheet.
            receiptOptionListener.onNoReceiptClick();
            hideBottomSheet();
        }
    }

    /**
     * Pairs the email row with div1, while showPrintOption pairs the print row with divEmailOnly;
     * both need initViews to have run, or the fields are null.
     */
    public void showEmailOption(boolean b) {
        linEmailOnly.setVisibility(b ? View.VISIBLE : View.GONE);
        div1.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void showPrintOption(boolean b) {
        linPrintOnly.setVisibility(b ? View.VISIBLE : View.GONE);
        divEmailOnly.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message without an object is left unhandled; any other object is reported as handled,
        // whether or not it is a GetCsatResponse.
        if(msg.obj == null){
            return false;
        }
        if (msg.obj instanceof GetCsatResponse) {
                // The rating dialog opens only when the response flag is true.
                if (((GetCsatResponse) msg.obj).getFlag()) {
                    RatingDialog ratingDialog = new RatingDialog(activity);
                    ratingDialog.setTripID(trip_id);
                    ratingDialog.show();
                }
        }
        return true;
    }

    public void setTripID(String trip_id) {
        this.trip_id = trip_id;
        Logger.logInfo(TAG, "start trip ID: " + this.trip_id);
    }
}
