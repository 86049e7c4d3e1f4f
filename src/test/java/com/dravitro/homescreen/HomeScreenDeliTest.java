/*
 * Tests the deli part of HomeScreen against a store server started in-process on a free port.
 * setUp starts the server and adds an OkHttp interceptor to BaseWalletWebService's builder that
 * rewrites each request's port to the server's. It also stores the shopper override, credential,
 * store id and deli switch, and loads the mobile library. tearDown undoes this in reverse: it
 * removes the same interceptor instance, shuts the library down and stops the server. Tests vary
 * the store id and the deli switch, and two of them change the JVM's default time zone or locale,
 * which they restore in finally.
 */
package com.dravitro.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.activities.ItemDetailsActivity;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;
import com.velvatra.mobile.MobileLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import stubserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class HomeScreenDeliTest {

    private StoreServer server;
    /**
     * Kept in a field so tearDown removes exactly this interceptor from the builder.
     */
    private Interceptor toServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which the interceptor and the override both read back through
        // port().
        server = StoreServer.start(0);
        // The deli addresses are string resources with the default port: send them on to this server's port.
        toServer = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(server.port()).build()).build());
        // The interceptor goes onto the builder before any screen is built; only the port changes,
        // and the scheme, host and path stay as the resource gives them.
        BaseWalletWebService.getBuilder().addInterceptor(toServer);
        context = RuntimeEnvironment.getApplication();
        // Addresses that come from settings reach the server through this override, while resource
        // addresses go through the interceptor.
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        AppSettings.getInstance().setCustomerCredential(context, "440000123451");
        // The library loaded here is shut down through MobileLibrary.getInstance() in tearDown.
        AppController.loadCatalinaMobileLibrary();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Picasso takes its context from its provider, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // What the store's settings reply gives: its store id and the deli switched on.
        AppSettings.getInstance().setStoreId("1234");
        // Store 1234 with the deli on is the case that opens; the other tests switch the deli off
        // or pick stores 9999 and 1235.
        AppSettings.getInstance().setDelivisionAvailable(context, true);
    }

    @After
    public void tearDown() {
        // Without this removal, the interceptor would keep rewriting to this test's port after the
        // server stops.
        BaseWalletWebService.getBuilder().interceptors().remove(toServer);
        MobileLibrary.getInstance().shutdown();
        server.stop();
    }

    /**
     * Up to 200 rounds of 50 ms real sleep, so background replies can post, followed by 50 ms of
     * looper time, about 10 s in all. A timeout returns quietly, and the next assertion reports
     * it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Reads only child views, that is the rows laid out now, not every adapter item, in screen
     * order. Each child must hold a TextView with the given id.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The deli button loads today's hours, the categories, their subcategories and their items from the store, and shows them; "view all" lists one subcategory and its item opens the details. */
    @Test
    public void openDeliShowsCategoriesAndItems() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.delivision).performClick();
        RecyclerView rows = home.findViewById(R.id.rv_subcategory_items_list);
        // Four rows, one per subcategory, mark the end of the chained loads of hours, categories,
        // subcategories and items.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        // The rows are children only after the layout pass that the new adapter asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView names = home.findViewById(R.id.rv_subcategory_list);
        List<String> subcategories = texts(names, R.id.tv_subcategory_name);
        // A null comparator sorts by natural order, so the check does not depend on the order in
        // which the screen lists subcategories.
        subcategories.sort(null);
        assertEquals(Arrays.asList("Cheddar", "Ham", "Swiss", "Turkey"), subcategories);
        // The Turkey row is found by its header text. If no header matches, indexOf gives -1,
        // getChildAt returns null, and the next line throws.
        View turkey = rows.getChildAt(texts(rows, R.id.tv_subcategory_header).indexOf("Turkey"));
        // Each row holds its own nested list; Turkey's has two items.
        assertEquals(2, ((RecyclerView) turkey.findViewById(R.id.rv_items_list)).getAdapter().getItemCount());

        turkey.findViewById(R.id.tv_view_all).performClick();
        // View all needs no network, so one idle is enough before its layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.deli_view_all_layout).getVisibility());
        assertEquals("Turkey", ((TextView) home.findViewById(R.id.tv_subcategory_name)).getText().toString());
        RecyclerView all = home.findViewById(R.id.rv_subcategory_details_list);
        // The two descriptions come back in this order, with no sort applied.
        assertEquals(Arrays.asList("Oven roasted turkey breast", "Smoked turkey breast"), texts(all, R.id.list_item_description));

        all.getChildAt(0).performClick();
        // The item click starts ItemDetailsActivity with the item parcelled under DELI_ITEM_DATA.
        // Its name is capitalised, unlike the description shown in the list.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Oven Roasted Turkey Breast", details.<DeliItemListModel>getParcelableExtra("DELI_ITEM_DATA").getName());

        // Closing view all brings back the subcategory list.
        home.findViewById(R.id.iv_view_all_close).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_subcategory_list).getVisibility());
    }

    /** With the deli off in the store's settings, or no deli hours for the store, the button says so and shows no deli. */
    @Test
    public void deliUnavailableSaysSo() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The switch is turned off after the activity is built and read at click time, and the
        // alert needs no reply, so a single idle is enough.
        AppSettings.getInstance().setDelivisionAvailable(context, false);
        home.findViewById(R.id.delivision).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(context.getString(R.string.deli_unavailable), shadowOf(alert).getMessage().toString());
        alert.dismiss();

        AppSettings.getInstance().setDelivisionAvailable(context, true);
        // Store 9999 has the deli on but no deli hours at the server, so here the alert follows a
        // network reply.
        AppSettings.getInstance().setStoreId("9999");
        // Clearing the recorded dialogs keeps getLatestAlertDialog from returning the first alert.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.delivision).performClick();
        // The progress dialog ("Please wait") shows first; the alert follows the store's reply.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && context.getString(R.string.deli_unavailable).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(context.getString(R.string.deli_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No adapter was ever set, so no categories were loaded.
        assertNull(((RecyclerView) home.findViewById(R.id.rv_subcategory_items_list)).getAdapter());
    }

    /** Outside the day's deli hours (store 1235's close by 08:00 PM; the phone's clock says 11 PM) the button says so and loads no categories. */
    @Test
    public void deliClosedOutsideItsHours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Picks the offset that makes local time 23:00. For example, at 14:30 UTC this gives (2820
        // - 870) % 1440 = 510 minutes, so GMT+08:30. Starting from 47 hours rather than 23 keeps
        // the difference from going negative: at 23:59 UTC it is 2820 - 1439 = 1381.
        int minutes = (47 * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)) % (24 * 60);
        // The default zone is set before the activity is built, so the screen's clock reads 11 PM.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60)));
        try {
            AppSettings.getInstance().setStoreId("1235");
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            home.findViewById(R.id.delivision).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && context.getString(R.string.deli_unavailable).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertEquals(context.getString(R.string.deli_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(((RecyclerView) home.findViewById(R.id.rv_subcategory_items_list)).getAdapter());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** On a phone in a language with other AM/PM markers, the deli of store 1234, open all day, still opens. */
    @Test
    public void deliOpensOnAPhoneInAnotherLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide; it is set before the activity is built and restored in
        // finally.
        Locale.setDefault(Locale.KOREA);
        try {
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            home.findViewById(R.id.delivision).performClick();
            RecyclerView rows = home.findViewById(R.id.rv_subcategory_items_list);
            // The same four rows as in the first test show the deli opened under this locale.
            waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
            assertNotNull(rows.getAdapter());
            assertEquals(4, rows.getAdapter().getItemCount());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
