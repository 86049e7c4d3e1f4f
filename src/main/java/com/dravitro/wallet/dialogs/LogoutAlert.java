/*
 * Shows a non-cancelable logout confirmation and reports the choice to the caller's Handler as
 * arg1 1 for OK or 0 for Cancel. On OK it also starts a LoginRadius logout and logs analytics when
 * that call returns a posted response. The dialog never dismisses itself; closing it is left to
 * whoever handles the message.
 */
package com.dravitro.wallet.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.loginradius.androidsdk.response.register.RegisterResponse;
import com.telrovan.mcscan.R;

public class LogoutAlert extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = "LogoutAlert";
    Context context;
    /**
     * Must not be null: sendMessageBack posts to it without a check.
     */
    Handler handler;
    TextView t1, txtMessage, txtTitle;
    Button btnOK, btnCancel;

    public LogoutAlert(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logout_alert);
        // Transparent window background, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        t1 = (TextView) findViewById(R.id.t1);
        txtTitle = (TextView) findViewById(R.id.title);

        txtMessage = (TextView) findViewById(R.id.message);

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The title view is hidden; only the fixed logout message is shown.
        txtTitle.setVisibility(View.GONE);

        txtMessage.setText(context.getString(R.string.wallet_alert_logout));

    }

    private void sendMessageBack(boolean success) {
        Message msg = new Message();
        msg.arg1 = success ? 1 : 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {

        if (v == btnOK) {
            // The caller is told before the logout request is made, so it learns of the choice
            // without waiting for the logout result.
            sendMessageBack(true);

            LoginRadius.instance().doLRLogout(context, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Only a RegisterResponse with getIsPosted true is logged; other objects or a
                    // false result pass without any action.
                    if (msg.obj instanceof RegisterResponse) {
                        RegisterResponse registerResponse = (RegisterResponse) msg.obj;

                        if (registerResponse.getIsPosted()) {
                            Logger.logInfo(TAG, "Logged Out Successfully...");
                            AXAAnalytics.logEvent("wallet", "wallet_logout", null);
                            Utility.tagEvent("wallet_payment_cards", "wallet_logout", "LR_SUCCESS");
                        }

                    }
                    return false;
                }
            }));
        } else if (v == btnCancel) {
            sendMessageBack(false);
        }

    }

}
