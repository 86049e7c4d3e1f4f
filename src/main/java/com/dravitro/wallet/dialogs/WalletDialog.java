/*
 * Shows a non-cancelable dialog with an optional title, a message, and one or two buttons whose
 * label texts also decide whether they appear. With a Handler, a tap sends what 0 for OK or 1 for
 * Cancel and re-enables input on the host Activity, leaving dismissal to the caller. With no
 * Handler a tap just closes it. It has the same layout logic as WalletDeleteDialog, without the
 * e-mail and password views.
 */
package com.dravitro.wallet.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

public class WalletDialog extends AlertDialog implements View.OnClickListener {


    /**
     * Sent as Message.what; DefaultPaymentDialog passes a null cancel text, so only
     * ALERT_OK_BTN_TAP can reach its handler.
     */
    public static final int ALERT_OK_BTN_TAP = 0;
    public static final int ALERT_CANCEL_BTN_TAP = 1;

    private Context context;
    private Handler handler;

    private Button btnOK;
    private Button btnCancel;

    private View buttonDivider;
    private TextView tvTitle;
    private TextView tvMessage;

    private String title;
    private String message;

    private String okTxt;
    private String cancelTxt;
    private boolean isAttributedMessage;

    public WalletDialog(Context context, String title, String message, String okTxt, String cancelTxt, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.title = title;
        this.message = message;
        this.okTxt = okTxt;
        this.cancelTxt = cancelTxt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prevents android's title bar from being displayed
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_dialog);
        setCancelable(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        buttonDivider = findViewById(R.id.buttonDivider);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Only a null message hides the view, while the title also hides when empty, since
        // TextUtils.isEmpty treats null and empty the same.
        tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        btnOK.setVisibility(okTxt == null ? View.GONE : View.VISIBLE);
        btnCancel.setVisibility(cancelTxt == null ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        btnOK.setText(okTxt);
        btnCancel.setText(cancelTxt);
        // With no cancel text the divider is hidden too, so a single OK button shows without a
        // separator beside it.
        if (cancelTxt == null) {
            btnCancel.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }
        setDialogMessage();
    }

    public void setDialogMessage() {
        Utility.setHtmlInTextView(tvMessage, message);
    }

    @Override
    public void onClick(View v) {

        if (null == handler) {
            dismiss();
            return;
        }

        if (v == btnOK) {
            handler.sendEmptyMessage(ALERT_OK_BTN_TAP);
            // The cast requires context to be an Activity; the dialog stays shown after the
            // message is sent.
            ScreenUtils.enableUserInteraction((Activity) context, true);
        } else if (v == btnCancel) {
            handler.sendEmptyMessage(ALERT_CANCEL_BTN_TAP);
            ScreenUtils.enableUserInteraction((Activity) context, true);
        }
    }
}
