/*
 * Runs the coupon and online-account web services against a CouponsServer on a free local port and
 * checks the Message each one posts back. A Handler on the main looper copies every reply into a
 * blocking queue; reply() executes a service, then alternately idles the main looper and polls
 * that queue until a message shows up. Each test starts with the server address set and stored
 * coupon data cleared, so no sign-in carries over; signIn() logs in and returns the user id the
 * later calls need. For the signed-in services `what` holds the server's status code and `obj` the
 * parsed answer.
 */
package com.dravitro.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravitro.coupons.ppd_ws.AnonymousCouponsService;
import com.dravitro.coupons.ppd_ws.CouponClipService;
import com.dravitro.coupons.ppd_ws.CouponsAutoLoginService;
import com.dravitro.coupons.ppd_ws.CouponsForUserService;
import com.dravitro.coupons.ppd_ws.CouponsLoginService;
import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.coupons.ppd_ws.models.AnonymousCouponsResponse;
import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsLoginResponse;
import com.dravitro.coupons.ppd_ws.models.user_coupons.Coupon;
import com.dravitro.coupons.ppd_ws.models.user_coupons.UserCouponsResponse;
import com.dravitro.models.Offer;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.BaseOkhttpWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.CouponsServer;

/** The coupons and online-account services of coupons/ppd_ws against CouponsServer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CouponsServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper and drained by the test thread, so a blocking queue with a timed
     * poll lets the test wait without spinning.
     */
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    /**
     * The message is copied because the looper recycles the original once dispatch ends; add()
     * returns true, which marks the message handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));
    private CouponsServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; port() reads back the one it got.
        server = CouponsServer.start(0);
        // Every service builds its address from this field; it is assigned before init() runs.
        CouponsSettings.serverAddress = "http://127.0.0.1:" + server.port();
        CouponsSettings.init();
        // Without clearing, a session from an earlier test could remain, and the 401 for a call
        // without a session would not hold.
        Preferences.clearCouponsData(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The exclusive tab asks for loadable coupons not loaded yet, the loaded tab for those loaded; arg1 tells them apart. */
    @Test
    public void listsExclusiveAndLoadedCoupons() throws Exception {
        long userId = Long.parseLong(signIn());
        // Only the last argument differs from the loaded-tab call below, and the reply's arg1
        // echoes it: 0 for exclusive, 1 for loaded.
        Message exclusive = reply(new CouponsForUserService(context, userId, 2301, 0, 20, true, false, handler));
        assertEquals(200, exclusive.what);
        assertEquals(0, exclusive.arg1);
        assertEquals(List.of("C-7004", "Q-5001", "C-7001", "C-7002", "Q-5002"), ids(exclusive));
        // The paging total, 5, matches the five ids listed, so everything fits in one page.
        assertEquals(5, ((UserCouponsResponse) exclusive.obj).getResponse().getPaging().getTotal());

        Message loaded = reply(new CouponsForUserService(context, userId, 2301, 0, 20, true, true, handler));
        assertEquals(1, loaded.arg1);
        assertEquals(List.of("C-7003"), ids(loaded));
    }

    /** Loading a coupon that is already loaded, can't be loaded or doesn't exist fails with the server's code. */
    @Test
    public void clipOfUnloadableCouponFails() throws Exception {
        long userId = Long.parseLong(signIn());
        // Each pair is a coupon id and the status expected: C-7003 is already in the loaded list,
        // Q-5003 appears in neither list, X-0000 is unknown to the server.
        for (String[] c : new String[][]{{"C-7003", "400"}, {"Q-5003", "400"}, {"X-0000", "404"}}) {
            Message clip = reply(new CouponClipService(context, userId, c[0], handler));
            assertEquals(Integer.parseInt(c[1]), clip.what);
            assertTrue(clip.obj instanceof CouponsCallFailedResponse);
        }
    }

    /** An expired session answers 409; auto-login with the remembered sign-in opens a new one. */
    @Test
    public void expiredSessionIsRenewedByAutoLogin() throws Exception {
        long userId = Long.parseLong(signIn());
        // From here the server answers the user's calls with 409 until a new login.
        server.expireSessions();
        Message expired = reply(new CouponsForUserService(context, userId, 2301, 0, 20, true, false, handler));
        assertEquals(409, expired.what);
        assertTrue(expired.obj instanceof CouponUserSessionExpired);

        // Auto-login takes the user id and 2301 as strings and answers with the same user, 1001.
        Message autoLogin = reply(new CouponsAutoLoginService(context, String.valueOf(userId), "2301", handler));
        assertEquals(200, autoLogin.what);
        assertEquals("1001", ((CouponsLoginResponse) autoLogin.obj).getResponse().getUserId());
        assertEquals(200, reply(new CouponsForUserService(context, userId, 2301, 0, 20, true, false, handler)).what);
    }

    /** A wrong password, a call without a session and a call for another user are refused. */
    @Test
    public void unauthorizedAndInvalidUserAreRefused() throws Exception {
        // A wrong password gives 400, not 401, yet still parses as the unauthorized response.
        Message wrong = reply(new CouponsLoginService(context, "shopper@example.com", "wrong", true, handler));
        assertEquals(400, wrong.what);
        assertTrue(wrong.obj instanceof CouponUserUnAuthorizedResponse);

        // No signIn has happened yet in this test, so the server has no session and answers 401.
        Message noSession = reply(new CouponsForUserService(context, 1001, 2301, 0, 20, true, false, handler));
        assertEquals(401, noSession.what);
        assertTrue(noSession.obj instanceof CouponUserUnAuthorizedResponse);

        signIn();
        // The session belongs to user 1001; acting as 1002 gives 403 and a different response
        // type.
        Message otherUser = reply(new CouponClipService(context, 1002, "C-7001", handler));
        assertEquals(403, otherUser.what);
        assertTrue(otherUser.obj instanceof CouponUserInvalid);
    }

    /** A visitor gets the banner's public coupons; an error answer, with its JSON body, is a failure and not an empty list. */
    @Test
    public void anonymousOffersOrAFailure() throws Exception {
        Message offers = reply(new AnonymousCouponsService(context, handler));
        // This service signals success with `what` 0 and failure with 1, not an HTTP code.
        assertEquals(0, offers.what);
        List<String> ids = new ArrayList<>();
        for (Offer o : ((AnonymousCouponsResponse) offers.obj).getOffers()) ids.add(o.getId());
        assertEquals(List.of("C-7001", "C-7002", "C-7003", "Q-5002", "Q-5003"), ids);

        CouponsSettings.bannerOPCO = "NONE";
        assertEquals(1, reply(new AnonymousCouponsService(context, handler)).what);
    }

    private String signIn() throws InterruptedException {
        Message m = reply(new CouponsLoginService(context, "shopper@example.com", "Coupons#1", true, handler));
        assertEquals(200, m.what);
        return ((CouponsLoginResponse) m.obj).getResponse().getUserId();
    }

    private static List<String> ids(Message m) {
        List<String> ids = new ArrayList<>();
        for (Coupon c : ((UserCouponsResponse) m.obj).getResponse().getCoupons()) ids.add(c.getID());
        return ids;
    }

    /** Runs the service and waits for its reply, which comes to the main looper from OkHttp's thread. */
    private Message reply(BaseOkhttpWebService service) throws InterruptedException {
        // The reply is posted from OkHttp's thread, so the loop idles the main looper to deliver
        // it, then waits up to 20 ms; 500 rounds give about 10 s.
        service.execute();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = replies.poll(20, TimeUnit.MILLISECONDS);
            if (m != null) return m;
        }
        throw new AssertionError("no reply from " + service.getClass().getSimpleName());
    }
}
