/*
 * Owns the local SQLite file that holds offline scans, one row per barcode and symbology, and
 * provides insert, query, update, delete and count operations on it. OfflineDatabaseHelper calls
 * these package-private methods and reads cursor columns by position, so the column order set in
 * onCreate is part of the contract.
 */
package com.dravitro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "SCANIT.db";
    public static final String OFFLINE_TABLE_NAME = "offlineItems";
    public static final String COL_ID = "ID";
    public static final String COL_BARCODE = "BARCODE";
    public static final String COL_SYMBOLOGY = "SYMBOLOGY";
    public static final int DB_VERSION = 1;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order ID, BARCODE, SYMBOLOGY, which gives the cursor indices
        // 0, 1 and 2 that deleteData and OfflineDatabaseHelper rely on.
        db.execSQL("CREATE TABLE " + OFFLINE_TABLE_NAME + " (ID integer primary key autoincrement," +
                "BARCODE text," +
                "SYMBOLOGY text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored offline rows and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + OFFLINE_TABLE_NAME);
        onCreate(db);
    }

    boolean insertData(String barcode, String symbology) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_BARCODE, barcode);
        contentValues.put(COL_SYMBOLOGY, symbology);
        long result = db.insert(OFFLINE_TABLE_NAME, null, contentValues);
        return result != -1;
    }

    /**
     * The caller owns the returned cursor and must close it, as deleteData and
     * OfflineDatabaseHelper do.
     */
    Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + OFFLINE_TABLE_NAME, null);
    }

    public boolean updateData(String id, String barcode, String symbology) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, id);
        contentValues.put(COL_BARCODE, barcode);
        contentValues.put(COL_SYMBOLOGY, symbology);
        // Rows are matched by ID, and the ID column is rewritten with the same value.
        return db.update(OFFLINE_TABLE_NAME, contentValues, "ID = ?", new String[]{id}) > 0;
    }

    public Integer deleteData(String id) {
        Cursor res = getAllData();
        String iD = null;
        // Scans every row, comparing the BARCODE column with the argument. If several rows match,
        // the ID of the last one wins, and only that single row is deleted. If none match, 0 is
        // returned without opening a write.
        while (res.moveToNext()) {
            if (res.getString(1).equals(id)) {
                iD = res.getString(0);
            }
        }
        res.close();
        if (!TextUtils.isEmpty(iD)) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.delete(OFFLINE_TABLE_NAME, "ID = ?", new String[]{iD});
        } else return 0;
    }

    void deleteAllData(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + tableName);
    }

    long getDatabaseCount(String tableName) {
        SQLiteDatabase database = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(database, tableName);
        database.close();
        return count;
    }
}
