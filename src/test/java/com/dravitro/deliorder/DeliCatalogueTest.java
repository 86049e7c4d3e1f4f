/*
 * Runs the deli item-list and store-hours services against a StoreServer and checks the parsed
 * replies. The deli addresses are string resources with a fixed port, so setup adds an OkHttp
 * interceptor to the builder returned by BaseWalletWebService.getBuilder() that rewrites each
 * request's port, and teardown removes that same interceptor instance from it. reply() wraps a
 * service around a main-looper Handler, executes it, and advances the looper in 50 ms steps until
 * a reply has been copied out.
 */
package com.dravitro.deliorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravitro.deliorder.intent.DataClass;
import com.dravitro.deliorder.models.DeliItemListModel;
import com.dravitro.deliorder.response.DeliStoreMasterVO;
import com.dravitro.deliorder.webservice.DeliItemListService;
import com.dravitro.deliorder.webservice.DeliStoreTimeService;
import com.dravitro.util.AppSettings;
import com.dravitro.wallet.webservices.BaseWalletWebService;
import com.velvatra.mcommerce.vo.GetDeliItemResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import okhttp3.Interceptor;
import stubserver.StoreServer;

/**
 * Uses the plain Application class, so the app's own application setup does not run for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeliCatalogueTest {

    private StoreServer server;
    /**
     * Kept in a field so tearDown can remove this exact instance from the builder.
     */
    private Interceptor toServer;

    @Before
    public void startServer() throws Exception {
        server = StoreServer.start(0);
        // The deli addresses are string resources with the default port: send them on to this server's port.
        toServer = chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(server.port()).build()).build());
        BaseWalletWebService.getBuilder().addInterceptor(toServer);
        // The server knows store 1234; storeHoursFailures switches to 9999 to get an unknown
        // store.
        AppSettings.getInstance().setStoreId("1234");
    }

    @After
    public void stopServer() {
        BaseWalletWebService.getBuilder().interceptors().remove(toServer);
        server.stop();
    }

    /** Runs a deli service that replies to the given handler and waits for its reply on the main looper. */
    private static Message reply(Function<Handler, BaseWalletWebService> service) throws InterruptedException {
        // A one-element array, because the Handler lambda can only write to an effectively final
        // holder.
        Message[] reply = new Message[1];
        service.apply(new Handler(Looper.getMainLooper(), msg -> {
            // Copied because the looper recycles the message after the callback returns.
            reply[0] = Message.obtain(msg);
            return true;
        })).execute();
        // At most 100 rounds of a 50 ms sleep plus 50 ms of looper time, about 10 s, before the
        // assertion fails.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    /** Items take their category ids from the reply's top level and their image from the deli image address; a zero special price shows the regular one. */
    @Test
    public void itemsOfASubcategory() throws Exception {
        Message msg = reply(h -> new DeliItemListService(RuntimeEnvironment.getApplication(), h, "1", "11"));

        GetDeliItemResponse response = (GetDeliItemResponse) msg.obj;
        assertEquals(0, msg.what);
        assertTrue(response.isSuccess());
        List<DeliItemListModel> items = response.getDeliItemList();
        assertEquals(2, items.size());
        DeliItemListModel special = items.get(0), regular = items.get(1);
        assertEquals("Oven Roasted Turkey Breast", special.getName());
        assertEquals("1", special.getCategoryId());
        assertEquals("11", regular.getSubCategoryId());
        // The image address keeps the resource's default port, since the interceptor changes only
        // outgoing requests, not addresses built from the reply.
        assertEquals("http://127.0.0.1:18080/images/deli-101.png", special.getItemImageUrl());
        assertEquals(3, special.getCutList().size());
        assertEquals("1/4 lb", special.getWeightList().get(0).getDescription());
        // For the item with a special price, the first string is that special price per pound and
        // the second the regular price; the regular item, whose special price is zero, shows its
        // regular $10.49/lb.
        assertEquals("$7.99/lb.", new DataClass().setItemPrice(special, 2).getFirst());
        assertEquals("$9.99", new DataClass().setItemPrice(special, 2).getSecond());
        assertEquals("$10.49/lb.", new DataClass().setItemPrice(regular, 2).getFirst());
    }

    /** Today's deli hours: a store the server doesn't know replies a failure, and no server gives what -1. */
    @Test
    public void storeHoursFailures() throws Exception {
        Message msg = reply(h -> new DeliStoreTimeService(RuntimeEnvironment.getApplication(), h));
        assertTrue(((DeliStoreMasterVO) msg.obj).isSuccess());
        assertFalse(((DeliStoreMasterVO) msg.obj).getDeliStoreStart().isEmpty());

        AppSettings.getInstance().setStoreId("9999");
        msg = reply(h -> new DeliStoreTimeService(RuntimeEnvironment.getApplication(), h));
        // An unknown store still gets a delivered reply with `what` 0; the failure is only in
        // isSuccess().
        assertEquals(0, msg.what);
        assertFalse(((DeliStoreMasterVO) msg.obj).isSuccess());

        // With the server stopped the request cannot connect, and the service replies with `what`
        // -1.
        server.stop();
        msg = reply(h -> new DeliStoreTimeService(RuntimeEnvironment.getApplication(), h));
        assertEquals(-1, msg.what);
        assertFalse(((DeliStoreMasterVO) msg.obj).isSuccess());
    }
}
