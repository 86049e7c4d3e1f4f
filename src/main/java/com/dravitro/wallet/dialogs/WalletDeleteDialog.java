/*
 * Builds a non-cancelable message dialog that can also show an e-mail line and a password field,
 * and reports button taps to a caller Handler as what 0 (OK) or 1 (Cancel). onCreate shows or
 * hides each view based on the constructor values. The caller reads the entry with getPassword,
 * can clear it with clearPasswordField, and must close the dialog itself, because a tap with a
 * handler only sends the message.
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
import com.dravitro.wallet.activities.WalletPaymentCardsActivity;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

public class WalletDeleteDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = WalletDeleteDialog.class.getSimpleName();
    /**
     * Sent as Message.what by onClick; callers compare against these values.
     */
    public static final int ALERT_OK_BTN_TAP = 0;
    public static final int ALERT_CANCEL_BTN_TAP = 1;

    private Context context;
    private Handler handler;

    private Button btnOK;
    private Button btnCancel;
    /**
     * Assigned in onCreate, so getPassword and clearPasswordField throw until the dialog has been
     * created.
     */
    public SecureEditText edtPassword;

    private View buttonDivider;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvEmail;

    private String title;
    private String message;
    private String emailId;
    private String okTxt;
    private String cancelTxt;

    private boolean showPassword;
    private boolean isAttributedMessage;
    WalletPaymentCardsActivity walletPaymentCardsActivity;

    public WalletDeleteDialog(Context context, String title, String message, String emailId, boolean showPassword, String okTxt, String cancelTxt, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.title = title;
        this.message = message;
        this.okTxt = okTxt;
        this.cancelTxt = cancelTxt;
        this.emailId = emailId;
        this.showPassword = showPassword;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prevents android's title bar from being displayed
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallet_delete_dialog);
        setCancelable(false);
        walletPaymentCardsActivity = new WalletPaymentCardsActivity();
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvEmail = (TextView) findViewById(R.id.tvEmailId);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        buttonDivider = findViewById(R.id.buttonDivider);
        edtPassword = (SecureEditText) findViewById(R.id.edit_password);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Title and e-mail hide when null or empty, but the message hides only when null, so an
        // empty message keeps its view visible.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        tvEmail.setVisibility(TextUtils.isEmpty(emailId) ? View.GONE : View.VISIBLE);
        edtPassword.setVisibility(showPassword ? View.VISIBLE : View.GONE);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        // A null button text hides that button; a null cancel text also hides the divider, leaving
        // OK alone.
        btnOK.setVisibility(okTxt == null ? View.GONE : View.VISIBLE);
        btnCancel.setVisibility(cancelTxt == null ? View.GONE : View.VISIBLE);

        tvTitle.setText(title);
        tvEmail.setText(emailId);
        btnOK.setText(okTxt);
        btnCancel.setText(cancelTxt);
        if (cancelTxt == null) {
            btnCancel.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }

        setDialogMessage();
    }

    /**
     * Re-applies the stored message; onCreate calls it last, once tvMessage has been found.
     */
    public void setDialogMessage() {
        Utility.setHtmlInTextView(tvMessage, message);
    }


    @Override
    public void onClick(View v) {

        // Without a handler, either tap just closes the dialog.
        if (null == handler) {
            dismiss();
            return;
        }
        if (v == btnOK) {
            handler.sendEmptyMessage(ALERT_OK_BTN_TAP);

            // Re-enables input on the host, which must be an Activity for the cast to succeed; the
            // dialog stays open.
            ScreenUtils.enableUserInteraction((Activity) context, true);
        } else if (v == btnCancel) {
            handler.sendEmptyMessage(ALERT_CANCEL_BTN_TAP);
            ScreenUtils.enableUserInteraction((Activity) context, true);
        }
    }

    public String getPassword(){
        // Trimmed, so a password made only of spaces comes back as an empty string.
        return edtPassword.getText().toString().trim();
    }
    public void clearPasswordField(){
        edtPassword.setText(null);
    }
}
