/*
 * Runs the load-test screen against a wallet server started in-process on a free port. setUp
 * writes the server's address, with a trailing slash, into the WALLET_PREF preferences before any
 * screen exists, and sets up Picasso. The test asks for one user starting from id 41, clicks
 * start, and polls the status log until the payment error line appears. It then checks the log,
 * the counters, the saved user and the start button. Last, it queries the server directly with the
 * stored access token to confirm that the user exists as a customer.
 */
package com.dravitro.load_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dravitro.util.Utility;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.utils.Preferences;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.WalletServer;

/**
 * The load-test screen running a user through the wallet services against the wallet server
 * replacement in-process; the payment stand-in answers unpaid, so the run ends at the card.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private WalletServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, read back through port() for the stored address.
        server = WalletServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the address is stored before the activity reads it.
        app.getSharedPreferences("WALLET_PREF", 0).edit()
                .putString("WALLET_SERVER_ADDRESS", "http://127.0.0.1:" + server.port() + "/").commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startCreatesUserUpToTheUnpaidCard() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edCount)).setText("1");
        ((TextView) screen.findViewById(R.id.edStartID)).setText("41");
        screen.findViewById(R.id.startTesting).performClick();
        TextView status = screen.findViewById(R.id.testStatus);
        // Up to 300 rounds of 100 ms looper time and 20 ms real sleep; the loop stops as soon as
        // the payment error line appears. A timeout does not fail here, and the assertions below
        // report it.
        for (int i = 0; i < 300 && !status.getText().toString().contains("BT Add payment Error"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        String log = status.getText().toString();
        // Each assertion passes the whole log as its message, so a failure shows what the run
        // printed.
        assertTrue(log, log.contains("Creating:: abc42@gmail.com\n"));
        assertTrue(log, log.contains("BT Customer Created \nGenerating Keys...\nLogin Success\n"));
        assertTrue(log, log.contains("Forgot PASSWORD Success\nRetrieving Cards..."));
        // endsWith checks that the payment error is the last line, so the run went no further than
        // the card.
        assertTrue(log, log.endsWith("Retrieve Cards Success!!\nBT Add payment Error Declined: no paid payment account\n"));
        // The user count stays 0 because the run stopped at payment.
        assertEquals("0", ((TextView) screen.findViewById(R.id.tvUserCount)).getText().toString());
        assertEquals("42", ((TextView) screen.findViewById(R.id.edStartID)).getText().toString());
        assertEquals("42", Utility.getStringFromPref(app, "last_saved_user"));
        // The start button stays disabled after the run has ended.
        assertFalse(screen.findViewById(R.id.startTesting).isEnabled());

        // The server holds the new user as a payment customer.
        LRLoginVO login = Preferences.getLRLoginData(app);
        // The login data that the run stored gives the email checked here and the uID used in the
        // query below.
        assertEquals("abc42@gmail.com", login.getLrProfile().getEmailInfo().getEmailAddress());
        HttpURLConnection customer = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/wallet/api/customer/" + login.getLrProfile().getuID()).openConnection();
        // The stored access token goes in the Authorization header of the direct request.
        customer.setRequestProperty("Authorization", Preferences.getAccessToken(app));
        // getInputStream throws on an error status, so a missing customer fails here before the
        // text is checked.
        String reply = new String(customer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("Customer already exists"));
    }
}
