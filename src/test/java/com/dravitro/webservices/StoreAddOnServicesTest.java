/*
 * Calls the app's store web-service classes against a StoreServer started on a free port, with
 * AppSettings pointed at it in setUp. Each service is given its parameters, executed and posts a
 * Message to the shared replies handler, which the test reads back with next. The tests cover
 * handing out checkout lanes and freeing them, a batch item lookup, rewards for a card, and what
 * each service reports once the server has been stopped.
 */
package com.dravitro.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Message;

import com.dravitro.objects.CheckoutComplete;
import com.dravitro.objects.CustomerClear;
import com.dravitro.objects.CustomerReady;
import com.dravitro.objects.RewardPoints;
import com.dravitro.util.AppSettings;
import com.velvatra.mcommerce.Replies;
import com.velvatra.mcommerce.vo.GetItemMasterResponse;
import com.velvatra.mcommerce.vo.ItemMasterVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StoreServer;

/** The app's own calls to the store server: checkout lanes, item images, rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreAddOnServicesTest {

    private StoreServer server;
    private Context context;
    /**
     * Every service in a test posts to this one handler; next(Class) is used where only the reply
     * object matters, and next() where the Message's what code is checked too.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // The override sends every service in the test to the local server.
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One new service per call, with the device id as its only parameter; the reply comes back as
     * a CustomerReady.
     */
    private CustomerReady ready(String device) {
        CustomerReadyService service = new CustomerReadyService(context, replies.handler);
        service.setParams(device);
        service.execute();
        return replies.next(CustomerReady.class);
    }

    /** The store has two lanes: a third device waits in the queue until a paid customer frees a lane. */
    @Test
    public void lanesGoToWaitingDevicesInTurn() {
        // Lanes depend on call order: dev-1 gets lane 1 and dev-2 gets lane 2, and the server
        // keeps them until the test ends.
        assertEquals(1, ready("dev-1").getLane());
        assertEquals(2, ready("dev-2").getLane());
        assertEquals("Queue", ready("dev-3").getPosition());

        CheckoutCompleteService free = new CheckoutCompleteService(context, replies.handler);
        // The second parameter is passed exactly as ",freeLane", leading comma included.
        free.setParams(1, ",freeLane");
        free.execute();
        Message freed = replies.next();
        assertEquals(BaseWebService.WEB_SERVICE_SUCCESS, freed.what);
        assertTrue(freed.obj instanceof CheckoutComplete);

        // dev-3 asks again and now gets lane 1, the lane just freed.
        assertEquals(1, ready("dev-3").getLane());

        CustomerClearService clear = new CustomerClearService(context, replies.handler);
        // dev-9 was never queued, so the clear fails but still carries a CustomerClear object.
        clear.setParams("dev-9");
        clear.execute();
        Message notQueued = replies.next();
        assertEquals(BaseWebService.WEB_SERVICE_FAILURE, notQueued.what);
        assertTrue(notQueued.obj instanceof CustomerClear);
    }

    /** The cart asks for all its UPCs at once: the reply keeps their order and the request's service type. */
    @Test
    public void itemMasterAnswersEachUpcInOrder() {
        ItemMasterService service = new ItemMasterService(context, replies.handler);
        // The middle UPC is one the server does not know; the other two are known items.
        service.setParams(new ArrayList<>(Arrays.asList("072040001040", "000000000017", "041220576463")));
        // The service type is sent with the request and must come back unchanged in the reply.
        service.setServiceType("shopping_cart");
        service.execute();
        GetItemMasterResponse response = replies.next(GetItemMasterResponse.class);

        assertTrue(response.isSuccess());
        assertEquals("shopping_cart", response.getServiceType());
        List<ItemMasterVO> items = response.getItemVos();
        assertEquals(3, items.size());
        assertEquals("072040001040", items.get(0).getItemUPC());
        // The image path uses the UPC without its leading zero.
        assertTrue(items.get(0).getItemUrl().endsWith("/images/item-72040001040.png"));
        assertEquals("1", items.get(1).getItemErrorCode());
        // An unknown item gets error code "1" and an empty URL rather than a null one.
        assertEquals("", items.get(1).getItemUrl());
        assertEquals("Vitamin D whole milk, one gallon jug", items.get(2).getItemLongDesc());
    }

    /** A card the store has never seen has no rewards (status "1": the account page says so). */
    @Test
    public void rewardsOfAnUnknownCard() {
        GetRewardsService service = new GetRewardsService(context, replies.handler);
        // The second parameter is left null.
        service.setParams("4400009999999", null);
        service.execute();
        assertEquals("1", replies.next(RewardPoints.class).getStatusCode());
    }

    /** With the store unreachable each call still answers its screen: no lane, rewards without status, no images. */
    @Test
    public void unreachableStoreAnswersAsFailures() {
        // Stopping the server before any call makes every request below fail to connect.
        server.stop();

        // A failed ready call still returns a CustomerReady, with lane -1.
        assertEquals(-1, ready("dev-1").getLane());

        GetRewardsService rewards = new GetRewardsService(context, replies.handler);
        rewards.setParams("44000012345", null);
        rewards.execute();
        // Rewards still arrive as an object, only without a status code.
        assertNull(replies.next(RewardPoints.class).getStatusCode());

        ItemMasterService images = new ItemMasterService(context, replies.handler);
        images.setParams(new ArrayList<>(Arrays.asList("072040001040")));
        images.setServiceType("add_item");
        images.execute();
        assertFalse(replies.next(GetItemMasterResponse.class).isSuccess());

        CheckoutCompleteService approve = new CheckoutCompleteService(context, replies.handler);
        approve.setParams(1, ",approve");
        approve.execute();
        Message failed = replies.next();
        assertEquals(BaseWebService.WEB_SERVICE_FAILURE, failed.what);
        // Unlike the failed clear above, this failure carries no reply object.
        assertNull(failed.obj);
    }
}
