/*
 * Drives the geofencing entry point and its services under Robolectric against a StoreServer, with
 * LocationClient's position and geofence transitions set through static calls. Services are not
 * started by the framework: runService takes the next started-service intent, checks which class
 * it names and runs that service by hand, by create and startCommand or by handleIntent for the
 * transitions intent service. start() begins geofencing and idles the main looper until the
 * geofencing status preference reads 0; tests then raise transitions and read what was broadcast
 * to the app, the last broadcast carrying the transition and the mode.
 */
package com.dravitro.geosdk.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dravitro.geosdk.database.GeofenceDatabase;
import com.dravitro.geosdk.offer.GeoOfferService;
import com.dravitro.geosdk.transition.GeoTransition;
import com.dravitro.geosdk.transition.GeoTransitionsIntentService;
import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.StatusCode;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalinaGeoTest {

    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // A fixed position is set before each test;
        // locationBackOnRestartsGeofencingThatLostItsGeofences clears it with null.
        Location here = new Location("gps");
        here.setLatitude(42.3605);
        here.setLongitude(-71.0585);
        LocationClient.setLocation(here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts geofencing through CatalinaGeo and runs the service's pass until it has registered the geofences. */
    private void start(int sdkMode, String credential) throws InterruptedException {
        Bundle parameters = new Bundle();
        parameters.putString(CatalinaGeo.SERVER_ADDRESS, "http://127.0.0.1:" + server.port());
        parameters.putString(CatalinaGeo.OPCO, "SS");
        parameters.putInt(CatalinaGeo.SDK_MODE, sdkMode);
        parameters.putString(CatalinaGeo.CUSTOMER_CREDENTIAL, credential);
        // The status is returned at once; the geofences are registered later by the service pass
        // started below.
        assertEquals(StatusCode.LIBRARY_SETUP_SUCCESS, CatalinaGeo.startGeoFencing(parameters, app));
        runService(CatalinaGeoService.class);
        // The status reaches 0 once geofences are registered; up to 200 rounds of 20 ms, about 4
        // s.
        for (int i = 0; i < 200 && GeoPreferences.getGeofencingStatus(app) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, GeoPreferences.getGeofencingStatus(app));
    }

    private void runService(Class<?> service) {
        // getNextStartedService removes the intent it returns, so each call sees the next start,
        // and null once none is left.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Each service class gets its own typed build call; startCommand(0, 1) passes no flags and
        // start id 1.
        if (service == CatalinaGeoService.class) {
            Robolectric.buildService(CatalinaGeoService.class, intent).create().startCommand(0, 1);
        } else if (service == GeoOfferService.class) {
            Robolectric.buildService(GeoOfferService.class, intent).create().startCommand(0, 1);
        } else {
            // handleIntent runs the intent service's work on the test thread, so its effects are
            // visible when it returns.
            Robolectric.buildIntentService(GeoTransitionsIntentService.class, intent).create().handleIntent();
        }
    }

    /** The transition in the last broadcast to the client app, after checking its mode. */
    private GeoTransition lastNotification(int sdkMode) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is read; earlier ones from the same test are ignored.
        Intent notification = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.dravitro.geosdk.notification", notification.getAction());
        // A missing mode extra reads as 0 and fails this check; transition mode carries 1 and
        // offer mode 2.
        assertEquals(sdkMode, notification.getIntExtra(CatalinaGeo.SDK_MODE, 0));
        return notification.getParcelableExtra(CatalinaGeo.GEO_TRANSITION);
    }

    @Test
    public void startStoresTheNearGeofencesAndRegistersThem() throws Exception {
        // Transition mode accepts a null credential, unlike offer mode below.
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);

        GeoTransition fuel = GeofenceDatabase.getInstance(app).getTransition("2");
        assertEquals("Store 1234 Fuel", fuel.getGeofenceName());
        assertEquals(Arrays.asList("fuel"), fuel.getTags());

        // Both ids come in one intent to the transitions service, in the order raised.
        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1", "2");
        Intent transition = shadowOf(app).getNextStartedService();
        assertEquals(GeoTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        List<Geofence> entered = LocationClient.getTriggeringGeofences(transition);
        assertEquals("1", entered.get(0).getRequestId());
        assertEquals("2", entered.get(1).getRequestId());
        // A second start reports already active even with an empty Bundle that carries no server
        // address.
        assertEquals(StatusCode.GEOFENCING_ALREADY_ACTIVE, CatalinaGeo.startGeoFencing(new Bundle(), app));
    }

    @Test
    public void enteredGeofenceIsBroadcastInTransitionMode() throws Exception {
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);

        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        runService(GeoTransitionsIntentService.class);

        GeoTransition entered = lastNotification(1);
        assertEquals("Store 1234", entered.getGeofenceName());
        assertEquals(Arrays.asList("store-1234", "deli"), entered.getTags());
        assertEquals(GeoTransition.TYPE_ENTRY, entered.getType());
    }

    @Test
    public void enteredGeofenceGoesToOfferServiceInOfferMode() throws Exception {
        start(CatalinaGeo.SDK_MODE_OFFER, "4800012345");

        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "2");
        // Handling the transition in offer mode starts the offer service, which runService then
        // runs.
        runService(GeoTransitionsIntentService.class);
        runService(GeoOfferService.class);
        // The offers come from the server on another thread, so the loop waits for the first
        // broadcast.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Store 1234 Fuel", lastNotification(2).getGeofenceName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        String offers = broadcasts.get(broadcasts.size() - 1).getStringExtra(CatalinaGeo.GEO_OFFER);
        // Only the offer for geofence 2, G200, is sent; the G100 offer is not.
        assertTrue(offers, offers.contains("\"id\":\"G200\"") && !offers.contains("G100"));
    }

    @Test
    public void offerModeNeedsACustomerCredential() {
        Bundle parameters = new Bundle();
        parameters.putString(CatalinaGeo.SERVER_ADDRESS, "http://127.0.0.1:" + server.port());
        parameters.putString(CatalinaGeo.OPCO, "SS");
        parameters.putInt(CatalinaGeo.SDK_MODE, CatalinaGeo.SDK_MODE_OFFER);
        // Without a credential offer mode fails up front and starts no service.
        assertEquals(StatusCode.CUSTOMER_CREDENTIAL_NOT_PROVIDED, CatalinaGeo.startGeoFencing(parameters, app));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The extra geofence around the device: entering it is no transition, leaving it restarts geofencing. */
    @Test
    public void leavingTheDevicesGeofenceRestartsGeofencing() throws Exception {
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);

        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_ENTER, CatalinaGeoService.GEOFENCE_SLC_ID);
        runService(GeoTransitionsIntentService.class);
        // Entering the device's own geofence sends nothing and starts nothing.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_EXIT, CatalinaGeoService.GEOFENCE_SLC_ID);
        runService(GeoTransitionsIntentService.class);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(CatalinaGeoService.class.getName(), restart.getComponent().getClassName());
        // Leaving it starts the service again with the start request type.
        assertEquals("geofencingRequestStart", restart.getStringExtra("geofencingRequestType"));
    }

    /** Location turned off loses the geofences; once it is back on, geofencing restarts. */
    @Test
    public void locationBackOnRestartsGeofencingThatLostItsGeofences() throws Exception {
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);

        // Clearing the location starts the transitions service, whose pass sets the status to 1.
        LocationClient.setLocation(null);
        runService(GeoTransitionsIntentService.class);
        assertEquals(1, GeoPreferences.getGeofencingStatus(app));

        // The broadcast goes to a receiver only when the main looper is idled, and that receiver
        // starts the service again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CatalinaGeoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopRemovesTheGeofencesAndReportsSuccess() throws Exception {
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);

        // Stop answers at once with in progress; the outcome comes later as a status broadcast.
        assertEquals(StatusCode.STOP_GEOFENCING_IN_PROGRESS, CatalinaGeo.stopGeoFencing(app));
        runService(CatalinaGeoService.class);
        // Up to 100 idles without sleeping, since the stop result is posted to the main looper.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent status = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.dravitro.geosdk.statusupdate", status.getAction());
        assertEquals(StatusCode.STOP_GEOFENCING_SUCCESS, status.getSerializableExtra(CatalinaGeo.STATUS_UPDATE_CODE));
        LocationClient.transition(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
        // After a stop, a transition no longer starts the transitions service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The location client lost its connection; a stop that still reaches the service removes the geofences. */
    @Test
    public void stopAfterTheLocationClientDisconnectedReportsSuccess() throws Exception {
        start(CatalinaGeo.SDK_MODE_TRANSITION, null);
        CatalinaGeo.stopGeoFencing(app);
        Intent stop = shadowOf(app).getNextStartedService();
        CatalinaGeoService service = Robolectric.buildService(CatalinaGeoService.class, stop).create().get();

        // The disconnect is delivered before the stop command is handled, so removal has to work
        // without a connected client; start id 2 follows the first start.
        service.onDisconnected();
        service.onStartCommand(stop, 0, 2);
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(StatusCode.STOP_GEOFENCING_SUCCESS,
                shadowOf(app).getBroadcastIntents().get(0).getSerializableExtra(CatalinaGeo.STATUS_UPDATE_CODE));
    }
}
