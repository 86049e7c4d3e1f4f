/*
 * Robolectric test that signs in with credentials on RegistrationActivity against a CouponsServer
 * on a free port. It follows the recorded intent to CardConfirmationActivity and checks that
 * confirmation stores the card number as the customer credential.
 */
package com.dravitro.menu.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.registration.CardConfirmationActivity;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.CouponsServer;

@RunWith(RobolectricTestRunner.class)
public class CredentialSignInTest {

    /** Signing in with the online account on the loyalty card screen leads to card confirmation, which registers the account's card. */
    @Test
    public void onlineAccountSignInConfirmsItsLoyaltyCard() throws Exception {
        CouponsServer server = CouponsServer.start(0);
        try {
            // The static address is set before init() so the coupons settings are initialised with
            // this server's port.
            CouponsSettings.serverAddress = "http://127.0.0.1:" + server.port();
            CouponsSettings.init();
            Intent open = new Intent().putExtra("intentfrom", 1).putExtra("fragmentToShow", 1);
            RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) activity.findViewById(R.id.userIdField)).setText("shopper@example.com");
            ((EditText) activity.findViewById(R.id.passwordField)).setText("Coupons#1");
            activity.findViewById(R.id.loginButton).performClick();

            // The sign-in reply arrives off the main thread, so this polls up to 500 times with 20
            // ms sleeps, about 10 s. If no activity starts, next stays null and the assertion
            // below throws.
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(CardConfirmationActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("440012345674", next.getStringExtra(activity.getString(R.string.key_card_number)));

            CardConfirmationActivity confirmation = Robolectric.buildActivity(CardConfirmationActivity.class, next).setup().get();
            // Advancing the looper clock 11 s runs any messages the confirmation screen posted
            // with delays within that span, before the credential is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertEquals("440012345674", AppSettings.getInstance().getCustomerCredential(confirmation));
        } finally {
            server.stop();
        }
    }
}
