/*
 * Runs on its own thread to replace the stored geofences: it empties both tables, inserts one row
 * per geofence plus one row per tag, closes the connection and sends the result to the handler,
 * where it is processed on that handler's thread. The table and column names are literals that
 * must match the constants in GeofenceDatabase.
 */
package com.dravitro.geosdk.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dravitro.geosdk.geo.Geofence2;

import java.util.Iterator;
import java.util.List;

class GeofenceWriter extends Thread {

    final GeofenceDatabase database;
    final List geofences;
    final Handler handler;

    GeofenceWriter(GeofenceDatabase database, List aGeofences, Handler aHandler) {
        super();
        this.database = database;
        this.geofences = aGeofences;
        this.handler = aHandler;
    }

    @Override
    public void run() {

        Message message = new Message();

        //connect
        SQLiteDatabase db = database.getWritableDatabase();
        try {

            //delete data
            db.delete("Geofences", null, null);
            db.delete("GeofencesTags", null, null);

            //save data
            List<String> tags;
            ContentValues values = new ContentValues();
            // Elements are cast to Geofence2; any other element type throws and ends in message
            // 3001.
            Iterator iterator = geofences.iterator();
            Geofence2 geofence;
            while (iterator.hasNext()) {

                geofence = (Geofence2) iterator.next();
                // Clearing is needed because values is reused; otherwise a stale geofence column
                // would be carried into the tags table insert.
                values.clear();
                values.put("geofenceId", geofence.getId());
                values.put("geofenceName", geofence.getName());
                values.put("latitude", geofence.getLatitude());
                values.put("longitude", geofence.getLongitude());
                values.put("radius", geofence.getRadius());
                db.insert("Geofences", null, values);

                tags = geofence.getTags();
                if (tags != null) {

                    for (String t: tags) {
                        values.clear();
                        values.put("geofenceTagsId", geofence.getId());
                        values.put("tagName", t);
                        db.insert("GeofencesTags", null, values);
                    }
                }
            }

            //save to database success
            message.what = 3000;
        } catch (Exception e){

            e.printStackTrace();
            //save to database error
            message.what = 3001;
        }

        if (db != null) {
            db.close();
        }

        // 3000 means saved; 3001 means an exception was caught anywhere after the database was
        // opened.
        handler.sendMessage(message);
    }
}
