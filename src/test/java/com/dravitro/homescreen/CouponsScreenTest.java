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

import stubserver.CouponsServer;

@RunWith(RobolectricTestRunner.class)
public class CouponsScreenTest {

    @Test
    public void probe() throws Exception {
        CouponsServer server = CouponsServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            CouponsSettings.serverAddress = "http://127.0.0.1:" + server.port();
            CouponsSettings.init();
            Robolectric.setupContentProvider(PicassoProvider.class);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            AppSettings.getInstance().setCustomerCredential(app, "440012345674");
            AppSettings.getInstance().setCouponModeAvailable(app, true);
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            settle();
            home.findViewById(R.id.btn_offers_couponmode).performClick();
            settle();
            RecyclerView list = home.findViewById(R.id.lv_excl_savings);
            System.out.println("PROBE anon items=" + list.getAdapter().getItemCount() + " count=" + ((TextView) home.findViewById(R.id.num_coupons)).getText());

            // load to card while signed out asks to sign in
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.offer_load_to_card).performClick();
            settle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            System.out.println("PROBE dialog=" + shadowOf(dialog).getTitle());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            ((EditText) home.findViewById(R.id.userid)).setText("shopper@example.com");
            ((EditText) home.findViewById(R.id.password)).setText("Coupons#1");
            home.findViewById(R.id.registerbtn).performClick();
            settle();
            settle();
            System.out.println("PROBE user items=" + list.getAdapter().getItemCount() + " count=" + ((TextView) home.findViewById(R.id.num_coupons)).getText()
                    + " loaded=" + ((RecyclerView) home.findViewById(R.id.lv_loaded_coupons)).getAdapter().getItemCount() + " login visible=" + home.findViewById(R.id.coupons_login_screen_id).getVisibility());
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
