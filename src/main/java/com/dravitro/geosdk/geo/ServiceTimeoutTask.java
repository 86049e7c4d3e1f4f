/*
 * Runs five minutes after location updates are requested; if the geofencing status is still 1, it
 * schedules a two hour retry alarm and stops the service.
 */
package com.dravitro.geosdk.geo;

import com.dravitro.geosdk.util.GeoPreferences;

class ServiceTimeoutTask implements Runnable {

    final CatalinaGeoService service;

    ServiceTimeoutTask(CatalinaGeoService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.logger.log(CatalinaGeoService.TAG, " Five minutes timer!");

        int gefenceStatus = GeoPreferences.getGeofencingStatus(service);
        if (gefenceStatus == 1) {

            service.logger.log(CatalinaGeoService.TAG, "Has not gotten location yet.");
            service.scheduleRetry(7200000L);
        }
    }
}
