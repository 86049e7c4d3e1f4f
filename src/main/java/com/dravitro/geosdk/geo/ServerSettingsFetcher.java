/*
 * Builds the settings URL from the stored server address and the URL-encoded opco key, and parses
 * the reply in onResponse. It keeps the geofencingEnabled flag for onSuccess, which posts it as
 * 1000; onError posts 1001.
 */
package com.dravitro.geosdk.geo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.HttpRequest2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the geo server whether geofencing is on for the stored opco. The answer comes back on the
 * handler as 1000 with a Boolean, or as 1001.
 */
public class ServerSettingsFetcher extends HttpRequest2 {

    /**
     * Set by onResponse and read by onSuccess to build the 1000 message.
     */
    private boolean enabled;

    public ServerSettingsFetcher(Context aContext, Handler aHandler) {
        setHandler(aHandler);
        setUrl(GeoPreferences.getMtsServerAddress(aContext) + "/geo/settings?opco="
                + Uri.encode(GeoPreferences.getOpcoKey(aContext)));
    }

    public void fetchSettings() {
        execute();
    }

    @Override
    public boolean onResponse(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // getBoolean throws if the key is missing or not a boolean, so such a reply returns
            // false from the catch.
            enabled = reply.getBoolean("geofencingEnabled");
            // A missing success key counts as false; for
            // {"success":true,"geofencingEnabled":false} this returns true with enabled false.
            return reply.optBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onSuccess() {
        Message.obtain(getHandler(), 1000, Boolean.valueOf(enabled)).sendToTarget();
    }

    @Override
    public void onError() {
        getHandler().sendEmptyMessage(1001);
    }
}
