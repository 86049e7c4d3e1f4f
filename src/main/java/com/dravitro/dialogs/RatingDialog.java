/*
 * A non-cancelable dialog with a rating bar that closes itself after ten seconds if still open.
 * Every dismissal sends the bar's rating and the trip ID through CsatRatingService.
 */
package com.dravitro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RatingBar;

import com.dravitro.util.Logger;
import com.dravitro.webservices.CsatRatingService;
import com.telrovan.mcscan.R;

import java.util.Objects;

public class RatingDialog extends Dialog implements Handler.Callback {

    private final String TAG = "RatingDialog";
    private final Context context;
    private RatingBar ratingBar;
    /**
     * Stays empty unless setTripID is called before the dialog is dismissed.
     */
    private String tripID = "";

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow());
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_csat_ratings);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ratingBar = findViewById(R.id.ratingBar);
    }

    @Override
    public void show() {
        super.show();
        // 10 * 1000 ms is ten seconds; the isShowing check skips a second dismiss if the dialog
        // was already closed.
        new Handler().postDelayed(() -> {
            if (isShowing()) {
                dismiss();
            }
        }, 10 * 1000L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Logger.logInfo(TAG, "getRating() " + ratingBar.getRating());

        // Submission happens on every dismiss, including the automatic one after the timeout.
        callSetCsatRating();
    }

    private void callSetCsatRating() {
        CsatRatingService service = new CsatRatingService(context, new Handler(this));
        // The float rating is truncated to an int, for example 3.5 becomes 3.
        service.setParams((int) ratingBar.getRating(), tripID);
        service.execute();
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;

        Logger.logInfo(TAG, "tripID " + tripID);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
