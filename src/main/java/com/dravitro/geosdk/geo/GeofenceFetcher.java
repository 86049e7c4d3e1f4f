package com.dravitro.geosdk.geo;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.dravitro.geosdk.util.GeoPreferences;
import com.dravitro.geosdk.util.HttpRequest2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the geo server for the geofences near a location, nearest first. The answer comes back on
 * the handler as 2000 with an ArrayList of Geofence2, or as 2001; fetchGeofences may be called again
 * after 2001.
 */
public class GeofenceFetcher extends HttpRequest2 {

    private ArrayList<Geofence2> geofences;

    public GeofenceFetcher(CatalinaGeoService aService, Handler aHandler, Location aLocation) {
        setHandler(aHandler);
        setUrl(GeoPreferences.getMtsServerAddress(aService) + "/geo/geofences?lat="
                + aLocation.getLatitude() + "&lng=" + aLocation.getLongitude());
    }

    public void fetchGeofences() {
        execute();
    }

    /**
     * An empty list is refused: the service sizes its extra geofence by the last fetched one.
     */
    @Override
    public boolean onResponse(String response) {
        geofences = new ArrayList<>();
        try {
            JSONObject reply = new JSONObject(response);
            JSONArray list = reply.getJSONArray("geofences");
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                JSONArray tagList = g.getJSONArray("tags");
                List<String> tags = new ArrayList<>();
                for (int j = 0; j < tagList.length(); j++) {
                    tags.add(tagList.getString(j));
                }
                geofences.add(new Geofence2(g.getString("id"), g.getString("name"),
                        g.getDouble("latitude"), g.getDouble("longitude"),
                        (float) g.getDouble("radius"), (float) g.getDouble("slcRadius"), tags));
            }
            return reply.optBoolean("success") && !geofences.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onSuccess() {
        Message.obtain(getHandler(), 2000, geofences).sendToTarget();
    }

    @Override
    public void onError() {
        getHandler().sendEmptyMessage(2001);
    }
}
