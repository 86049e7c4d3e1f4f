/*
 * Drives the start-up screens under Robolectric. Each test builds an activity, runs the main
 * looper until that activity hands over its next intent, and builds the following activity from
 * that intent, so the real screen chain is followed. Tests that need the home screen go through
 * home(), which starts the store server replacement, points the app's shopper server override at
 * it and gives the phone a Wi-Fi address. tearDown undoes this only when home() ran. waitUntil and
 * nextStarted poll the main looper because the answers they wait for are produced on other
 * threads.
 */
package com.dravitro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravitro.dialogs.NewTCPopUp;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.menu.MenuFragment;
import com.dravitro.menu.help.tutorial.TutorialFragment;
import com.dravitro.menu.settings.TermsConditionsFragment;
import com.dravitro.objects.MenuItem;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.utils.Preferences;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.enums.MobilePaymentMode;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.MobileLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

/**
 * The start of the app: the splash screen sends a new user to the tutorial and then the terms,
 * and a registered user to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartFlowTest {

    /**
     * Set only by home(), so it stays null in tests that never open the home screen.
     */
    private StoreServer store;

    @After
    public void tearDown() {
        // Only tests that went through home() started a server and used the library, so the other
        // tests skip this cleanup entirely.
        if (store != null) {
            // As the app's quit does: the next home screen starts afresh.
            MobileLibrary.getInstance().shutdown();
            AppSettings.getInstance().shutDown();
            // The server is stopped last, after the library that calls it has been shut down.
            store.stop();
        }
    }

    /** The home screen of a registered card, on the store's Wi-Fi, with the store server replacement in-process. */
    private HomeScreen home(String card) throws Exception {
        // Port 0 lets the server take a free port, which store.port() reads back for the override
        // URL, so repeated runs do not clash on a fixed port.
        store = StoreServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setServerOverrideEnabled(context, true);
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + store.port());
        AppSettings.getInstance().setCustomerCredential(context, card);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 5, 23}));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The permissions are granted before the activity is built, because the home screen is set
        // up on the next lines.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // The image library's provider has to be installed before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() runs create, start and resume, so the returned screen is already resumed and
        // visible.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * Checks the condition up to 200 times. Between checks it advances the looper clock by 100 ms,
     * so posted delays fire, and sleeps 20 ms of real time, so worker threads can run. That allows
     * at most 20 s of looper time and about 4 s of wall time.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The check after the loop turns a timeout into a test failure instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /** The splash chooses the next screen on a worker thread after 2 s. */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 60 rounds with a 100 ms sleep each, about 6 s of real time. Each round idles the
        // looper first, so anything the worker posted runs before the check.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Null means nothing was started in that time; the first test asserts against it.
        return null;
    }

    @Test
    public void newUserSeesTheTutorialThenTheTerms() throws Exception {
        // With fresh app state the splash goes to RegistrationActivity. The tutorial and the terms
        // are fragments inside it, not separate activities.
        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertNotNull(next);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        // The activity is built from the splash's own intent, so any extras that intent carries
        // reach registration.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        // Idling runs the fragment transaction committed during setup before the frame is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = registration.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.registration_frame) instanceof TutorialFragment);

        // Get started replaces the tutorial with the terms in the same frame.
        registration.findViewById(R.id.tutorial_getstarted).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentById(R.id.registration_frame) instanceof TermsConditionsFragment);
    }

    @Test
    public void registeredUserLandsOnTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saves what a finished registration leaves behind: the card, the accepted terms, and the
        // installed version name read from the package manager, so the saved version matches the
        // running one.
        AppSettings.getInstance().setCustomerCredential(context, "440012345678");
        AppSettings.getInstance().setTermsAndConditions(context, true);
        AppSettings.getInstance().setApplicationVersion(context,
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        Intent next = nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // The splash still goes to registration; it is registration that forwards a registered
        // user and finishes itself.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(registration).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }

    /** With the store's payments on, the home menu offers the wallet, and its transaction history once there is a wallet. */
    @Test
    public void homeMenuHasTheWalletAndTransactionHistory() throws Exception {
        // Saving an empty wallet login gives the user a wallet for the history entry. Forcing
        // payment mode OFF means the wait below can pass only once the home screen's start-up
        // switches it ON.
        Preferences.setLRLoginData(RuntimeEnvironment.getApplication(), new LRLoginVO());
        WalletSettings.getInstance().setPaymentMode(MobilePaymentMode.OFF);
        HomeScreen home = home("440012345678");
        // Waiting for ON keeps the menu from being opened before the store's payments setting has
        // arrived.
        waitUntil(() -> WalletSettings.getInstance().getPaymentMode() == MobilePaymentMode.ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu button takes no tap in the first second
        home.findViewById(R.id.menu_icon).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("MENU_FRAGMENT") != null);
        // The menu fragment is added asynchronously and is looked up by its tag only after
        // waitUntil has seen it.
        ListView menu = ((MenuFragment) home.getFragmentManager().findFragmentByTag("MENU_FRAGMENT")).getView().findViewById(R.id.menuListView);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's MenuItem objects rather than from row views, so
        // entries that are scrolled out of sight still count.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
        }
        // The whole title list goes into the assertion message, so a failure shows which entries
        // were present.
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.menu_wallet)));
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.transaction_history)));
    }

    /** A card with newer terms at the store is asked to accept them when its trip starts. */
    @Test
    public void cardWithNewerTermsGetsTheNewTermsPopup() throws Exception {
        HomeScreen home = home("440000555559");
        // The coupon-mode scan button starts the trip, and the popup is found only through its
        // fragment tag.
        home.findViewById(R.id.btn_scan_couponmode).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("TCPopUp") instanceof NewTCPopUp);
    }

    /** A trip start that finds both sets of terms accepted, with an email on file, opens the terms popup at its email step. */
    @Test
    public void bothTermsAcceptedWithEmailOpensTheEmailStep() throws Exception {
        HomeScreen home = home("440012345674");
        StartTripResponse reply = new StartTripResponse();
        reply.setIsProfileCompleted(true);
        reply.setScanitTcAccepted(true);
        reply.setBrandTcAccepted(true);
        reply.setEmail("shopper@example.com");
        // processTCResponse is private, so it is called through reflection with a hand-built
        // reply. This skips the server and tests only how the home screen reacts to these fields.
        Method process = HomeScreen.class.getDeclaredMethod("processTCResponse", StartTripResponse.class);
        process.setAccessible(true);
        process.invoke(home, reply);
        // The popup's fragment commit runs during this idle, and only then can its views be read.
        shadowOf(Looper.getMainLooper()).idle();
        NewTCPopUp popup = (NewTCPopUp) home.getFragmentManager().findFragmentByTag("TCPopUp");
        // The email layout visible and the main layout gone is what starting at the email step
        // looks like.
        assertEquals(View.VISIBLE, popup.getView().findViewById(R.id.newTCEmailLayout).getVisibility());
        assertEquals(View.GONE, popup.getView().findViewById(R.id.newTCMainLayout).getVisibility());
    }
}
