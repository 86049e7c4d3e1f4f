/*
 * Robolectric tests that drive the home screen's menu. openFromMenu finds or opens the
 * MENU_FRAGMENT dialog, clicks the row whose MenuItem id equals a string resource, checks the
 * intent HomeScreen recorded and builds that screen from it. The ShopperAtStore rule supplies the
 * card number and a store server, and setUp puts the phone on the store Wi-Fi before every test.
 * The overrides test saves a second server's address, stops the rule's server and then reopens My
 * Account, so the points can only come from the new server.
 */
package com.dravitro.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ShopperAtStore;
import com.dravitro.activities.AccountDetailsActivity;
import com.dravitro.activities.ServerOverrides;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.objects.MenuItem;
import com.dravitro.util.AppController;
import com.telrovan.mcscan.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StoreServer;

/** The home menu's My Account and Server Overrides rows open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppController.class)
public class MenuFragmentTest {

    /**
     * The card number given here is the one My Account must show; the rule's server field is
     * stopped partway through the overrides test.
     */
    @Rule
    public final ShopperAtStore shopper = new ShopperAtStore("440012345674");

    @Before
    public void setUp() throws Exception {
        // My Account requires the store's Wi-Fi.
        shopper.onStoreWifi();
    }

    /** Opens the home menu unless it is still open, and taps the row with the given title; returns the screen that it starts. */
    private static <T extends Activity> T openFromMenu(HomeScreen home, int title, Class<T> screen) {
        // A null lookup means the menu is not attached, so the icon is tapped. A later call in the
        // same test reuses whatever fragment is still registered under the tag.
        MenuFragment menu = (MenuFragment) home.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
        if (menu == null) {
            // The menu button ignores taps within a second of the clock's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.getActionBar().getCustomView().findViewById(R.id.menu_icon).performClick();
            // Drains the main looper so the fragment transaction posted by the tap runs before the
            // lookup below.
            shadowOf(Looper.getMainLooper()).idle();
            menu = (MenuFragment) home.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
        }
        ListView rows = menu.getDialog().findViewById(R.id.menuListView);
        // The loop does not stop at a match. With no matching row nothing starts, so next is null
        // and the assertion below throws.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((MenuItem) rows.getItemAtPosition(i)).getItemId() == title) {
                rows.performItemClick(null, i, i);
            }
        }
        // Robolectric records started intents instead of launching them, so the screen is built
        // here from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Polls at most 100 times, each pass sleeping 50 ms and advancing the looper 50 ms, about 5 s
     * of each. On timeout it returns quietly, and the caller's assertEquals then reports the empty
     * text.
     */
    private static void waitForText(TextView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** My Account shows the card and its account's savings and points from the store. */
    @Test
    public void myAccountShowsTheCardsRewards() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        AccountDetailsActivity account = openFromMenu(home, R.string.menu_my_account, AccountDetailsActivity.class);
        TextView points = account.findViewById(R.id.earnedPoints);
        waitForText(points);
        assertEquals("440012345674", ((TextView) account.findViewById(R.id.cardNumber)).getText().toString());
        assertEquals("$24.75", ((TextView) account.findViewById(R.id.savedDollars)).getText().toString());
        assertEquals("120 pts", points.getText().toString());
    }

    /** Server Overrides saves another shopper server, and the app's next store call goes to it. */
    @Test
    public void serverOverridesSwitchesTheShopperServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        StoreServer other = StoreServer.start(0);
        try {
            HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            ServerOverrides overrides = openFromMenu(home, R.string.menu_overrides, ServerOverrides.class);
            ((EditText) overrides.findViewById(R.id.override_shopper_server_address)).setText("http://127.0.0.1:" + other.port());
            overrides.findViewById(R.id.override_save).performClick();
            overrides.finish();
            // With the rule's server down, the 120 pts checked below can only come from other.
            shopper.server.stop();

            AccountDetailsActivity account = openFromMenu(home, R.string.menu_my_account, AccountDetailsActivity.class);
            TextView points = account.findViewById(R.id.earnedPoints);
            waitForText(points);
            assertEquals("120 pts", points.getText().toString());
        } finally {
            other.stop();
        }
    }
}
