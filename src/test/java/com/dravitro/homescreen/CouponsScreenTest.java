/*
 * Drives a Robolectric HomeScreen through the coupons flow against a coupons server started
 * in-process on a free port, pointing CouponsSettings at it before the screen is built. The test
 * clicks through the screen and checks each result. After every click that starts network work it
 * calls settle, which pumps the main looper until a condition holds. loadToCard lays a list out at
 * a fixed size, so the row for a position exists before its button is clicked. The server is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package com.dravitro.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.util.AppSettings;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.CouponsServer;

@RunWith(RobolectricTestRunner.class)
public class CouponsScreenTest {

    /**
     * The first Back asks to quit. The offers button shows the public coupons; load to card asks to sign in; after signing in the
     * tabs hold the user's coupons, and loading one moves it to the loaded tab.
     */
    @Test
    public void signInFromCouponsScreenAndLoadCouponToCard() throws Exception {
        // Port 0 lets the server take any free port; server.port() reads back the one it got.
        CouponsServer server = CouponsServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The static address is assigned before init() is called, so the coupons settings
            // start from this server's port.
            CouponsSettings.serverAddress = "http://127.0.0.1:" + server.port();
            CouponsSettings.init();
            // Robolectric does not start Picasso's provider by itself, and Picasso takes its
            // context from it.
            Robolectric.setupContentProvider(PicassoProvider.class);
            // Grants the fine location permission and enables the GPS provider on the shadow
            // LocationManager, so code that checks either finds it available.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The credential and coupon mode are stored before setup(), which takes the activity
            // through create, start and resume.
            AppSettings.getInstance().setCustomerCredential(app, "440012345674");
            AppSettings.getInstance().setCouponModeAvailable(app, true);
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            RecyclerView exclusive = home.findViewById(R.id.lv_excl_savings);
            RecyclerView loaded = home.findViewById(R.id.lv_loaded_coupons);

            // No coupon's details are open, so the first Back asks to quit.
            home.onBackPressed();
            // getLatestDialog returns the dialog shown most recently; the cast expects a platform
            // AlertDialog.
            AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(home.getString(R.string.dialog_quit_message), shadowOf(quit).getMessage());
            // The negative button closes the quit prompt, and the test goes on with the home
            // screen still open.
            quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            home.findViewById(R.id.btn_offers_couponmode).performClick();
            // After the offers button, settle waits until the exclusive list has any items; the
            // server's public offers number five.
            settle(() -> exclusive.getAdapter().getItemCount() > 0);
            assertEquals(5, exclusive.getAdapter().getItemCount());

            // With no user signed in, load to card brings up the sign-in dialog instead of loading
            // the coupon.
            loadToCard(exclusive, 0);
            settle(() -> ShadowAlertDialog.getLatestDialog() != null);
            AlertDialog signIn = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(home.getString(R.string.sign_in_title), shadowOf(signIn).getTitle());
            signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button leads to the login screen, which appears only after the screen's
            // delayed steps, hence the settle.
            settle(() -> home.findViewById(R.id.coupons_login_screen_id).getVisibility() == View.VISIBLE);
            ((EditText) home.findViewById(R.id.userid)).setText("shopper@example.com");
            ((EditText) home.findViewById(R.id.password)).setText("Coupons#1");
            // After sign-in, the loaded list fills with the one coupon this user already has, the
            // login view is gone, and the count label reads five coupons.
            home.findViewById(R.id.registerbtn).performClick();
            settle(() -> loaded.getAdapter().getItemCount() > 0);
            assertEquals(View.GONE, home.findViewById(R.id.coupons_login_screen_id).getVisibility());
            assertEquals("5 Coupons", ((TextView) home.findViewById(R.id.num_coupons)).getText().toString());
            assertEquals(1, loaded.getAdapter().getItemCount());

            // Loading the coupon at position 1 moves it from one list to the other: exclusive goes
            // 5 to 4, loaded goes 1 to 2, and the cart badge shows 2.
            loadToCard(exclusive, 1);
            settle(() -> loaded.getAdapter().getItemCount() > 1);
            assertEquals(4, exclusive.getAdapter().getItemCount());
            assertEquals(2, loaded.getAdapter().getItemCount());
            assertEquals("2", ((TextView) home.findViewById(R.id.cart_count)).getText().toString());
            assertEquals(View.VISIBLE, home.findViewById(R.id.inc_loaded_coupons).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * A RecyclerView binds view holders only during layout, so it is measured and laid out at
     * exactly 1080 by 1920 first. findViewHolderForAdapterPosition returns null for a position
     * that is not laid out, so the position must fit on that screen.
     */
    private static void loadToCard(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.offer_load_to_card).performClick();
    }

    /** Lets the replies, which come from OkHttp's threads, and the screen's delayed steps run until done (at most 10 s). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each moving the main looper's clock 100 ms so delayed tasks run, then
        // sleeping 20 ms of real time so background replies can post. The loop ends without
        // failing on timeout, and the assertion after it reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A final idle runs the tasks that the last callback posted for the current time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
