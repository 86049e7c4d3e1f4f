/*
 * Keeps downloaded geofences in an SQLite database with two tables, one row per geofence and one
 * row per tag, linked by the geofence id. Reads go through getTransition, which looks up the name
 * and tags for one id and closes the connection afterwards. Writes go through saveGeofences, which
 * hands the whole list to a GeofenceWriter thread that replaces all rows and reports back through
 * the given handler. One shared instance is created lazily by getInstance.
 */
package com.dravitro.geosdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.dravitro.geosdk.transition.GeoTransition;
import com.dravitro.geosdk.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class GeofenceDatabase extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this number changes no existing schema.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CatalinaGeoDatabase.db";

    private static final String GEOFENCES_TABLE = "Geofences";
    private static final String GEOFENCE_ID = "geofenceId";
    private static final String GEOFENCE_NAME = "geofenceName";
    private static final String GEOFENCE_LATITUDE = "latitude";
    private static final String GEOFENCE_LONGITUDE = "longitude";
    private static final String GEOFENCE_RADIUS = "radius";
    private static final String GEOFENCES_CREATE_QUERY = "CREATE TABLE " + GEOFENCES_TABLE + "("
            + GEOFENCE_ID + " INTEGER NOT NULL PRIMARY KEY,"
            + GEOFENCE_NAME + " TEXT,"
            + GEOFENCE_LATITUDE + " REAL,"
            + GEOFENCE_LONGITUDE + " REAL,"
            + GEOFENCE_RADIUS + " REAL)";

    /**
     * This table has no key: a geofence with three tags gets three rows that share its id in the
     * geofenceTagsId column.
     */
    private static final String TAGS_TABLE = "GeofencesTags";
    private static final String TAGS_ID = "geofenceTagsId";
    private static final String TAGS_NAME = "tagName";
    private static final String TAGS_CREATE_QUERY = "CREATE TABLE " + TAGS_TABLE + "(" 
            + TAGS_ID + " INTEGER NOT NULL,"
            + TAGS_NAME + " TEXT)";

    /**
     * Created by the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    private static GeofenceDatabase instance = null;
    /**
     * Set in the constructor, so it is ready before onCreate runs when the database is first
     * opened.
     */
    private static FileLogger logger;

    private GeofenceDatabase(Context aContext) {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        logger=FileLogger.getInstance(aContext);
    }

    public static GeofenceDatabase getInstance(Context aContext) {

        if (instance == null) {
            instance = new GeofenceDatabase(aContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {

        logger.log("db", GEOFENCES_CREATE_QUERY);
        aDb.execSQL(GEOFENCES_CREATE_QUERY);
        logger.log("db", TAGS_CREATE_QUERY);
        aDb.execSQL(TAGS_CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        // NO - OP
    }

    /**
     * Returns a transition whose name is null when the id has no row, and whose tag list stays
     * null rather than empty when the id has no tags; for an id with tags "a" and "b" the list is
     * [a, b]. Any exception is printed, and the transition is returned with no setters applied.
     */
    public GeoTransition getTransition(String aGeofenceId) {

        //connect to db
        SQLiteDatabase db = getReadableDatabase();
        GeoTransition returnTransition = new GeoTransition();
        try {
            String geoName = null;
            List<String> tags = null;

            String[] columns = {GEOFENCE_NAME};
            String selection = GEOFENCE_ID + "=?";
            String[] selectionArgs = new String[] {aGeofenceId};

            //get geofence
            Cursor cursor = db.query(GEOFENCES_TABLE, columns, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                geoName = cursor.getString(cursor.getColumnIndex(GEOFENCE_NAME));
            }

            String[] columns2 = {TAGS_NAME};
            String selection2 = TAGS_ID + "=?";
            String[] selectionArgs2 = new String[] {aGeofenceId};

            //get tags
            Cursor cursor2 = db.query(TAGS_TABLE, columns2, selection2, selectionArgs2,
                    null, null, null);
            if (cursor2.moveToFirst()) {
                tags = new ArrayList<>();
                do {
                    String tagName = cursor2.getString(cursor2.getColumnIndex(TAGS_NAME));
                    tags.add(tagName);
                } while (cursor2.moveToNext());
            }

            cursor2.close();
            cursor.close();

            returnTransition.setGeofenceName(geoName);
            returnTransition.setTags(tags);

        } catch (Exception e) {

            e.printStackTrace();
        }

        //disconnect from db
        if (db != null) {
            // The connection is closed on every call, so each lookup opens it again.
            db.close();
        }

        return returnTransition;
    }

    /**
     * Returns at once; the writer thread later sends message 3000 on success or 3001 on failure to
     * aHandler.
     */
    public void saveGeofences(List aGeofences, Handler aHandler) {

        new GeofenceWriter(this, aGeofences, aHandler).start();
    }

}
