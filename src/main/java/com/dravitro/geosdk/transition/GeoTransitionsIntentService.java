/*
 * Receives geofence transition Intents from Play Services on a worker thread and routes each
 * triggering geofence. On an error Intent it logs the code and, for GEOFENCE_NOT_AVAILABLE, stores
 * geofencing status 1, which its log calls NEED_FOR_UPDATE. Otherwise each entered or exited fence
 * is looked up in GeofenceDatabase and stamped with the transition type. It is then sent to
 * GeoOfferService or broadcast to the host app, depending on the stored SDK mode.
 */
package com.dravitro.geosdk.transition;

import android.app.IntentService;
import android.content.Intent;

import com.dravitro.geosdk.database.GeofenceDatabase;
import com.dravitro.geosdk.geo.GeofenceManager;
import com.dravitro.geosdk.offer.GeoOfferService;
import com.dravitro.geosdk.util.FileLogger;
import com.dravitro.geosdk.util.GeoPreferences;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.Iterator;
import java.util.List;

public class GeoTransitionsIntentService extends IntentService {

	private static final String LOG_TAG = "GeoTransitionsIntentService";
	
	private FileLogger logger;
	
	public GeoTransitionsIntentService() {
		super("GeoTransitionsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Fetched for each Intent, but getInstance returns the same process-wide logger after its
		// first call.
		logger = FileLogger.getInstance(this);
		
		if (LocationClient.hasError(intent)) {
			int errorCode = LocationClient.getErrorCode(intent);
			logger.log(LOG_TAG, "Geofence transition error: " + Integer.toString(errorCode));
			
			if (errorCode == LocationStatusCodes.GEOFENCE_NOT_AVAILABLE) {
				logger.log(LOG_TAG, "Error code was GEOFENCE_NOT_AVAILABLE, setting geofence status to NEED_FOR_UPDATE.");
				GeoPreferences.setGeofencingStatus(this, 1);
			}
		} else {
			int transition = LocationClient.getGeofenceTransition(intent);
			List fences = LocationClient.getTriggeringGeofences(intent);
			
			Iterator it = fences.iterator();
			while (it.hasNext()) {
				Geofence fence = (Geofence) it.next();
				String fenceId = fence.getRequestId();
				
				switch (transition) {
				case Geofence.GEOFENCE_TRANSITION_ENTER:
					logger.log(LOG_TAG, "ENTRY");
					// The slcGeofenceId fence is internal: entering it is only logged, and
					// continue skips handleTransition and moves on to the next fence.
					if (fenceId.equals("slcGeofenceId")) {
						logger.log(LOG_TAG, "SLC geofence");
						continue;
					}
					break;
				case Geofence.GEOFENCE_TRANSITION_EXIT:
					logger.log(LOG_TAG, "EXIT");
					if (fenceId.equals("slcGeofenceId")) {
						// Leaving slcGeofenceId restarts geofencing through GeofenceManager
						// instead of reporting a transition.
						logger.log(LOG_TAG, "SLC geofence! Restarting geofence service...");
						GeofenceManager.startGeofencing(this);
						continue;
					}
					break;
				default:
					// Any other transition code reports nothing for this fence.
					continue;
				}
				
				handleTransition(fenceId, transition);
				
			}
			
		}
		
	}
	
	private void handleTransition(String fenceId, int transitionType) {
		// The stored record supplies the name and tags; its type is then overwritten with this
		// Intent's transition code.
		GeoTransition geoTransition = GeofenceDatabase.getInstance(getApplicationContext()).getTransition(fenceId);
		geoTransition.setType(transitionType);
		
		int sdkMode = GeoPreferences.getSdkMode(this);
		
		// Mode 2 goes to the offer service; any other value, including the default 1, is
		// broadcast.
		if (sdkMode == 2) {
			startOfferService(geoTransition);
		} else {
			broadcastTransition(geoTransition);
		}
	}
	
	private void startOfferService(GeoTransition transition) {
		logger.log(LOG_TAG, "Requesting offers for " + transition.getGeofenceName());
		Intent offerIntent = new Intent(getApplicationContext(), GeoOfferService.class);
		offerIntent.putExtra("geoTransition", transition);
		startService(offerIntent);
	}
	
	private void broadcastTransition(GeoTransition transition) {
		logger.log(LOG_TAG, "Sending transition broadcast to client for " + transition.getGeofenceName());
		Intent transIntent = new Intent("com.dravitro.geosdk.notification");
		// setPackage limits delivery to receivers in this app's own package.
		transIntent.setPackage(getPackageName());
		transIntent.putExtra("sdkMode", 1);
		transIntent.putExtra("geoTransition", transition);
		
		sendBroadcast(transIntent);
	}

}
