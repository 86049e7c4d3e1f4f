/*
 * Background service that performs one geofencing pass per start request and stops itself when
 * done. A start first fetches server settings, then connects the location client, takes one high
 * accuracy fix, fetches nearby geofences, saves them through GeofenceDatabase, appends an extra
 * geofence centred on that fix and registers the list; a stop connects and removes the registered
 * geofences. Each asynchronous step reports to handleMessage with a message code, and requestType,
 * lastLocation and geofences carry state between the steps. Retryable failures set the geofencing
 * status to 1, schedule an alarm two hours ahead and stop the service.
 */
package com.dravitro.geosdk.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.dravitro.geosdk.database.GeofenceDatabase;
import com.dravitro.geosdk.util.FileLogger;
import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.StatusCode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

//LocationListener: sent location updates
//GooglePlayServicesClient.ConnectionCallbacks: allows onConnected/onDisconnected callbacks
//GooglePlayServicesClient.OnConnectionFailedListener: allows onConnectionFailed callback
public class CatalinaGeoService extends Service
        implements LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        Handler.Callback {

    static final String TAG = CatalinaGeoService.class.getSimpleName();

    /**
     * Id of the extra geofence that createGeofence builds around the last location.
     */
    public static final String GEOFENCE_SLC_ID = "slcGeofenceId";

    /**
     * Created in onCreate, so its messages and posted tasks run on the main thread.
     */
    private Handler handler;

    /**
     * True from an accepted start command until disconnect, connection failure or destroy; while
     * it is true, new commands are ignored.
     */
    private boolean geofencingInProgress;
    /**
     * Counts failed geofence fetches (code 2001) for this service instance; failures one and two
     * retry at once, and the third gives up.
     */
    private int retryCount = 0;

    /**
     * Server setting stored before this pass, compared with the new one in handleMessage to detect
     * a change from enabled to disabled.
     */
    private boolean lastServerSetting;
    /**
     * 10 means start and 20 means stop; set in onStartCommand or handleMessage and read in
     * onConnected.
     */
    private int requestType;
    private LocationClient locationClient;
    private LocationRequest locationRequest;
    private Location lastLocation;

    private GeofenceFetcher fetcher;
    private List geofences;
    FileLogger logger;

    /**
     * Latest start id, passed to stopSelf so the service stops only when no newer start has
     * arrived.
     */
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();

        logger = FileLogger.getInstance(this);

        handler = new Handler(this);
        geofencingInProgress = false;

        //Location API client and a single high accuracy location request
        locationClient = new LocationClient(this, this, this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Only one fix is delivered per request, so onLocationChanged runs once per start.
        locationRequest.setNumUpdates(1);
    }

    //called by locationClient when connected
    @Override
    public void onConnected(Bundle dataBundle) {

        logger.log(TAG, "Location client connected.");

        // Other values do nothing, so requestType must be set before connect is called.
        switch(requestType) {

            case 10: //start geofencing, lets get going!

                logger.log(TAG, "Requesting location updates.");
                // The location arrives in onLocationChanged; the timeout that follows is posted on
                // handler, so removing its callbacks in onDestroy also cancels it. 5 * 60 * 1000
                // is 300000 ms.
                locationClient.requestLocationUpdates(locationRequest, this);

                //timeout in case no location arrives
                handler.postDelayed(new ServiceTimeoutTask(this), (5 * 60 * 1000));
                break;

            case 20: //stop geofencing, enough is enough

                logger.log(TAG, "Will remove geofences.");

                // The removal result arrives as 4002 or 4003 in handleMessage, which then stops
                // the service.
                GeofenceRegistrar registrar = new GeofenceRegistrar(this, locationClient);
                registrar.removeGeofences(new Handler(this));
                //callbacks will take care of stopping us
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        logger.log(TAG, "Received location update!");

        lastLocation = location;

        //if location is not null
        if (lastLocation != null) {
            logger.log(TAG, lastLocation.toString());

            // Kept in a field so that a 2001 failure can call fetchGeofences again for the same
            // location.
            fetcher = new GeofenceFetcher(this, handler, lastLocation);
            fetcher.fetchGeofences();
            //callbacks will take care of the rest
        } else {

            logger.log(TAG, "Location was null.");
            // 7200000 ms is two hours.
            scheduleRetry(7200000L);
        }
    }

    //called by locationClient when disconnected
    @Override
    public void onDisconnected() {

        geofencingInProgress = false;
        // A new client replaces the disconnected one, so any later connect call uses a fresh
        // instance.
        locationClient = new LocationClient(this, this, this);
        stopService();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.log(TAG, "Location client connection failed.");
        geofencingInProgress = false;

        final long delay = 7200000L;
        StatusCode statusCode;

        // Codes mapped to a status are treated as final: the status is broadcast and the service
        // stops with no alarm, while any other code gets a two hour retry.
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.SERVICE_INVALID:
                statusCode = StatusCode.PLAY_SERVICES_NOT_AUTHENTIC;
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                statusCode = StatusCode.PLAY_SERVICES_INVALID_ACCOUNT;
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                statusCode = StatusCode.PLAY_SERVICES_RESOLUTION_REQUIRED;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                statusCode = StatusCode.PLAY_SERVICES_DISABLED;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                statusCode = StatusCode.PLAY_SERVICES_VERSION_UPDATE_REQUIRED;
                break;
            case ConnectionResult.SERVICE_MISSING:
                statusCode = StatusCode.PLAY_SERVICES_MISSING;
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                statusCode = StatusCode.PLAY_SERVICES_SIGN_IN_REQUIRED;
                break;
            case 12:
                statusCode = StatusCode.DATE_INVALID;
                break;
            default:
                statusCode = null;
                break;
        }

        if (statusCode != null) { //this error is final
            broadcastStatus(this, statusCode);
            stopService();
        } else { //waiting on retry
            scheduleRetry(delay);
        }
    }

     @Override
     public IBinder onBind(Intent intent) {
         return null;
     }

    @Override
    public int onStartCommand(Intent aIntent, int flags, int aStartId) {
        super.onStartCommand(aIntent, flags, aStartId);
        // Stored before the in-progress check, so even an ignored command updates the id that
        // stopSelf must match for the service to stop.
        startId = aStartId;

        if (geofencingInProgress) {
            logger.log(TAG, "Service already in progress, will do nothing. Sorry.");
            return START_REDELIVER_INTENT;
        }

        //start
        lastServerSetting = GeoPreferences.getGeoServerSetting(this);
        // A start does not connect yet; the location client connects only after the settings
        // result arrives as 1000 or 1001. A stop connects directly and removes geofences in
        // onConnected.
        final String requestTypeString = aIntent.getStringExtra("geofencingRequestType");
        if (requestTypeString.equals("geofencingRequestStop")) {
            requestType = 20;

            locationClient.connect();
        } else if (requestTypeString.equals("geofencingRequestStart")) {
            requestType = 10;

            ServerSettingsFetcher settingsFetcher =
                    new ServerSettingsFetcher(getApplicationContext(), new Handler(this));
            settingsFetcher.fetchSettings();
        }

        geofencingInProgress = true;
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if its
        // process is killed before it stops.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {

        logger.log(TAG, "Service being destroyed..........");
        geofencingInProgress = false;

        //doing this defensively
        if ((locationClient != null) && (locationClient.isConnected())) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }

        if (handler != null) {
            // Passing null removes every pending message and posted task, including the five
            // minute timeout.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    void scheduleRetry(long delay) {

        scheduleAlarm(delay);
        // The alarm is set before stopping, so its broadcast can start a new pass after the
        // service is gone.
        stopService();
    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {

            case 1000:
                logger.log(TAG, "GET_SERVER_SETTINGS_SUCCESS");

                // message.obj must be a Boolean for code 1000.
                boolean newServerSetting = (Boolean) message.obj;
                GeoPreferences.setGeoServerSetting(this, newServerSetting);

                // There are three outcomes. Enabled continues as a start. Disabled both times
                // disables components and stops without connecting. Newly disabled disables
                // components and switches to a stop, so onConnected removes the registered
                // geofences.
                if (newServerSetting) { //enabled in server
                    logger.log(TAG, "Geo setting in server is true, will continue updating geofences.");

                } else { //disabled
                    logger.log(TAG, "Geo setting in server is false.");
                    if (!lastServerSetting) { //was false and stays false

                        logger.log(TAG, "Geo setting in server is false since last time, will disable components and stop.");
                        GeofenceManager.disableComponents(this);
                        stopService();
                        return true;

                    } else { //disabled but was enabled, request removal of geofences

                        logger.log(TAG, "Geo setting in server was true last time, will disable components and remove geofences.");
                        GeofenceManager.disableComponents(this);
                        requestType = 20;
                    }
                }

                //connect to request location updates and get geofences
                locationClient.connect();
                return true;

            case 1001:
                logger.log(TAG, "GET_SERVER_SETTINGS_ERROR");

                //keep geofences active only if the last known server setting was enabled
                if (lastServerSetting) { //last time we got a true from the server
                    logger.log(TAG, "Last Geo setting in server was true, will continue updating geofences.");
                } else { //stop here
                    logger.log(TAG, "Last Geo setting in server was false, will disable components and stop.");
                    GeofenceManager.disableComponents(this);
                    stopService();
                    return true;
                }

                //connect to request location updates and get geofences
                locationClient.connect();
                return true;

            case 2000:
                logger.log(TAG, "GET_GEOFENCES_SUCCESS");

                //received message with geofences
                List recievedGeofences = (ArrayList) message.obj;

                //we set the list of geofences
                geofences = recievedGeofences;

                //we put geofences into database
                GeofenceDatabase db = GeofenceDatabase.getInstance(getApplicationContext());
                // Saving runs on the writer thread; the result comes back as 3000 or 3001 on a new
                // handler bound to this service.
                db.saveGeofences(geofences, new Handler(this));

                return true;

            case 3000:
                logger.log(TAG, "SAVE_TO_DATABASE_SUCCESS");

                //success saving geofences to database, create fake and register all geofences
                Geofence2 fakeGeofence = createGeofence(
                        ((Geofence2) geofences.get(geofences.size()-1)).getSlcRadius());

                // The extra geofence takes its slc radius from the last fetched geofence and its
                // centre from lastLocation. It is appended only after saving, so it is registered
                // but not stored in the database.
                geofences.add(fakeGeofence);

                GeofenceRegistrar registrar = new GeofenceRegistrar(this, locationClient);
                // The registration result arrives as 4000 or 4001.
                registrar.registerGeofences(geofences, handler);

                return true;

            case 3001:
                logger.log(TAG, "SAVE_TO_DATABASE_ERROR");

                // Status 1 marks that a retry is still needed; 4000 sets it back to 0.
                GeoPreferences.setGeofencingStatus(this, 1);

                scheduleRetry(7200000L);
                return true;

            case 4000:
                logger.log(TAG, "UPDATE_GEOFENCES_SUCCESS");

                //we signal that we are all set.
                GeoPreferences.setGeofencingStatus(this, 0);

                //success updating geofences within geofencing service, we are done here
                stopService();

                return true;

            case 4001:
                logger.log(TAG, "UPDATE_GEOFENCES_ERROR");

                GeoPreferences.setGeofencingStatus(this, 1);

                scheduleRetry(7200000L);
                return true;

            case 4002:
                logger.log(TAG, "REMOVE_GEOFENCES_SUCCESS");

                broadcastStatus(this, StatusCode.STOP_GEOFENCING_SUCCESS);
                stopService();
                return true;

            case 4003:
                logger.log(TAG, "REMOVE_GEOFENCES_ERROR");

                broadcastStatus(this, StatusCode.STOP_GEOFENCING_FAILURE);
                stopService();
                return true;

            case 2001:
                retryCount++;

                // With retryCount at 1 or 2 the fetch is repeated at once; at 3 the pass gives up
                // and schedules a two hour retry.
                if (retryCount < 3) { //try again...

                    fetcher.fetchGeofences();
                    return true;
                }

                logger.log(TAG, "GET_GEOFENCES_ERROR");

                GeoPreferences.setGeofencingStatus(this, 1);

                scheduleRetry(7200000L);
                return true;
        }

        // Unknown codes are consumed and ignored.
        return true;
    }

    private Geofence2 createGeofence(float radius) {

        // radius is passed for both radius arguments, and null for the tags.
        return new Geofence2(GEOFENCE_SLC_ID, "slcGeofence", lastLocation.getLatitude(), lastLocation.getLongitude(), radius, radius, null);
    }

    private void broadcastStatus(Context context, StatusCode statusCode) {

        // Every broadcast status, success included, leaves the geofencing status at 1.
        GeoPreferences.setGeofencingStatus(this, 1);
        Intent intent = new Intent("com.dravitro.geosdk.statusupdate");
        intent.putExtra(CatalinaGeo.STATUS_UPDATE_CODE, statusCode);
        context.sendBroadcast(intent);
    }

    private void stopService() {

        // stopSelf(int) stops the service only if startId is the most recent one given to
        // onStartCommand.
        stopSelf(startId);
    }

    private void scheduleAlarm(long delay) {

        logger.log(TAG, "Scheduling an alarm to start the service in sec: " + delay / 1000);

        // 660 differs from the weekly alarm's 550, so this one-shot alarm does not replace the
        // repeating one although both carry the same action; a later retry with the same code
        // replaces an earlier one.
        final int requestCode = 660;
        Intent intent = new Intent("com.dravitro.geosdk.alarm");
        intent.putExtra("alarmRequestId", requestCode);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the alarm is delivered after the delay once
        // the device is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delay,
                alarmIntent);
    }
}
