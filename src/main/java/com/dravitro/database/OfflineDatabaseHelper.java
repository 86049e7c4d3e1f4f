/*
 * Static wrappers that store scanned barcodes offline through DatabaseHelper and later turn the
 * stored rows into an AddMultipleItemRequest. Insert results are only logged. Clear and delete
 * failures are caught and logged at debug level rather than thrown.
 */
package com.dravitro.database;

import android.database.Cursor;

import com.dravitro.util.Logger;
import com.velvatra.mcommerce.internalvos.AddMultipleItemRequest;
import com.velvatra.mcommerce.internalvos.ScannedItems;

import java.util.ArrayList;
import java.util.List;

public class OfflineDatabaseHelper {
    public static final String TAG = "OfflineDatabaseHelper";
    /**
     * ONE and TWO are the cursor column indices for BARCODE and SYMBOLOGY in the table layout that
     * DatabaseHelper creates.
     */
    public static final int ONE = 1;
    public static final int TWO = 2;

    private OfflineDatabaseHelper() {
    }

    public static void addOfflineItemToDatabase(DatabaseHelper databaseHelper, String barCode, String symbology) {
        boolean isInserted = databaseHelper.insertData(barCode, symbology);
        if (isInserted) {
            Logger.logInfo(TAG, "Offline items added to the DB");
        } else {
            Logger.logInfo(TAG, "Failed to add offline items to the DB");
        }
    }

    public static AddMultipleItemRequest getOfflineItems(DatabaseHelper databaseHelper) {
        AddMultipleItemRequest addMultipleItemRequest = new AddMultipleItemRequest();
        Cursor cursor = databaseHelper.getAllData();
        // An empty table returns a request whose items were never set, not one holding an empty
        // list.
        if (cursor.getCount() == 0) {
            Logger.logInfo(TAG, "No items found in the DB");
            cursor.close();
            return addMultipleItemRequest;
        }
        List<ScannedItems> scannedItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            ScannedItems scannedItem = new ScannedItems();
            scannedItem.setBarCode(cursor.getString(ONE));
            scannedItem.setSymbology(cursor.getString(TWO));
            // Every stored row is replayed as an ADD action with empty bad-barcode and weight
            // fields.
            scannedItem.setScanAction("ADD");
            scannedItem.setBadBarcode("");
            scannedItem.setWeight("");
            scannedItems.add(scannedItem);
        }
        cursor.close();
        addMultipleItemRequest.setItems(scannedItems);
        return addMultipleItemRequest;
    }

    public static void clearOfflineDatabase(DatabaseHelper databaseHelper) {
        try {
            databaseHelper.deleteAllData(DatabaseHelper.OFFLINE_TABLE_NAME);
            Logger.logInfo(TAG, "OfflineDataBaseCleared");
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    public static void deleteEntry(DatabaseHelper databaseHelper, String id) {
        try {
            // deleteData matches the argument against the BARCODE column and returns 0 when
            // nothing matches. That count is discarded, so the info log is written either way.
            databaseHelper.deleteData(id);
            Logger.logInfo(TAG, id + "Deleted from Offline Database");
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    public static long getDatabaseCount(DatabaseHelper databaseHelper) {
        return databaseHelper.getDatabaseCount(DatabaseHelper.OFFLINE_TABLE_NAME);
    }
}
