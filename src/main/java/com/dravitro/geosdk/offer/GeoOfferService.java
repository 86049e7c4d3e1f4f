package com.dravitro.geosdk.offer;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dravitro.geosdk.geo.CatalinaGeo;
import com.dravitro.geosdk.transition.GeoTransition;
import com.dravitro.geosdk.util.FileLogger;
import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.HttpRequest2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer mode: takes a geofence transition (extra geoTransition), asks the geo server for the
 * customer's offers of the geofence's tags and broadcasts them with the transition to the client
 * app: action com.dravitro.geosdk.notification, extras sdkMode 2, geoTransition and geoOffer (a
 * JSON array of offers {id, tag, title, description}). Without tags or on a failed request nothing
 * is broadcast.
 */
public class GeoOfferService extends Service implements Handler.Callback {

    private static final String TAG = GeoOfferService.class.getSimpleName();

    private Handler handler;
    private FileLogger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        logger = FileLogger.getInstance(this);
        handler = new Handler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent aIntent, int flags, final int aStartId) {
        final GeoTransition transition = aIntent.getParcelableExtra(CatalinaGeo.GEO_TRANSITION);
        if (transition.getTags() == null) {
            stopSelf(aStartId);
            return START_NOT_STICKY;
        }
        logger.log(TAG, "Fetching offers for " + transition.getGeofenceName());

        HttpRequest2 request = new HttpRequest2() {

            private String offers;

            @Override
            public boolean onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    offers = reply.getJSONArray("offers").toString();
                    return reply.optBoolean("success");
                } catch (JSONException e) {
                    return false;
                }
            }

            @Override
            public void onSuccess() {
                Intent offerIntent = new Intent("com.dravitro.geosdk.notification");
                offerIntent.setPackage(GeoOfferService.this.getPackageName());
                offerIntent.putExtra(CatalinaGeo.SDK_MODE, CatalinaGeo.SDK_MODE_OFFER);
                offerIntent.putExtra(CatalinaGeo.GEO_TRANSITION, transition);
                offerIntent.putExtra(CatalinaGeo.GEO_OFFER, offers);
                Message.obtain(handler, 5000, aStartId, 0, offerIntent).sendToTarget();
            }

            @Override
            public void onError() {
                Message.obtain(handler, 5001, aStartId, 0).sendToTarget();
            }
        };
        request.setUrl(GeoPreferences.getMtsServerAddress(this) + "/geo/offers?tags="
                + Uri.encode(TextUtils.join(",", transition.getTags()))
                + "&customerCredential=" + Uri.encode(GeoPreferences.getCustomerCredential(this)));
        request.execute();
        return START_NOT_STICKY;
    }

    /**
     * Broadcasts on the main thread; the request's callbacks run on its own thread.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 5000) {
            sendBroadcast((Intent) message.obj);
        } else {
            logger.log(TAG, "GET_OFFERS_ERROR");
        }
        stopSelf(message.arg1);
        return true;
    }
}
