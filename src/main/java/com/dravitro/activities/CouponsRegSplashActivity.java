/*
 * Full-screen prompt asking the user to register for coupons. The register button forwards
 * registration details from the launching intent to OnlineRegActivity under request code 100.
 * onActivityResult maps that child's OK or cancelled result into this activity's own result and
 * finishes. The other button and back both cancel, and each path logs a "coupons_reg" event.
 */
package com.dravitro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class CouponsRegSplashActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_coupons_reg_splash);

        View regBtn = findViewById(R.id.btnReg), noThanksBtn = findViewById(R.id.btnNoThanks);
        regBtn.setOnClickListener(this);
        noThanksBtn.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv3)).setText(Html.fromHtml(getString(R.string.coupon_reg_msg2)));

        //analytics
        AXAAnalytics.logEvent("coupons_reg", "coupons_reg_open", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on each resume so the color is back after returning from the registration screen.
        Utility.setStatusBarColor(this, android.R.color.white);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnReg) {
            //invoke reg activity
            Bundle args = getIntent().getExtras();

            // Without extras the register button does nothing: no screen opens and no event is
            // logged.
            if (args != null) {
                String url = args.getString("reg_url");
                String cardNum = args.getString("reg_card");
                String firstName = args.getString("reg_first_name");
                String lastName = args.getString("reg_last_name");

                Intent startRegActivity = new Intent(CouponsRegSplashActivity.this,
                        OnlineRegActivity.class);

                // The four reg_* extras are copied under the same keys they were read from; absent
                // ones pass on as null.
                startRegActivity.putExtra("reg_url", url);
                startRegActivity.putExtra("reg_card", cardNum);
                startRegActivity.putExtra("reg_first_name", firstName);
                startRegActivity.putExtra("reg_last_name", lastName);

                // The code 100 is what onActivityResult checks to recognise this child's reply.
                startActivityForResult(startRegActivity, 100);

                //analytics
                AXAAnalytics.logEvent("coupons_reg", "coupons_reg_btn_click", null);
            }
        } else {
            // Any clicked view other than the register button counts as "no thanks".
            sendCallBack(Activity.RESULT_CANCELED);
            //analytics
            AXAAnalytics.logEvent("coupons_reg", "coupons_reg_cancelled", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and cancelled results for code 100 are handled; any other pair leaves this
        // screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            sendCallBack(Activity.RESULT_OK);
            //analytics
            AXAAnalytics.logEvent("coupons_reg", "coupons_reg_done", null);
        }

        if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            sendCallBack(Activity.RESULT_CANCELED);
            //analytics
            AXAAnalytics.logEvent("coupons_reg", "coupons_reg_cancelled", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also reports a cancelled result and logs the cancellation event.
        sendCallBack(Activity.RESULT_CANCELED);
        //analytics
        AXAAnalytics.logEvent("coupons_reg", "coupons_reg_cancelled", null);
    }

    /**
     * Sets an empty result Intent carrying only the code, then finishes.
     */
    private void sendCallBack(int resultCode) {
        Intent i = new Intent();
        setResult(resultCode, i);
        finish();
    }
}
