package com.dravitro.geosdk.geo;

import java.util.List;

/**
 * One geofence as the geo server describes it: a named circle with tags. slcRadius sizes the extra
 * geofence around the device whose exit restarts geofencing.
 */
public class Geofence2 {

    private final String id;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float slcRadius;
    private final List<String> tags;

    public Geofence2(String aId, String aName, double aLatitude, double aLongitude,
                     float aRadius, float aSlcRadius, List<String> aTags) {
        id = aId;
        name = aName;
        latitude = aLatitude;
        longitude = aLongitude;
        radius = aRadius;
        slcRadius = aSlcRadius;
        tags = aTags;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSlcRadius() {
        return slcRadius;
    }

    public List<String> getTags() {
        return tags;
    }
}
