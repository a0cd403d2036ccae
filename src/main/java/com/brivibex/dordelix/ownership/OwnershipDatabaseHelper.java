/*
 * Opens the ownership database file directly instead of letting SQLiteOpenHelper create and
 * version it. Both getReadableDatabase and getWritableDatabase ask the controller's sync object
 * for the copied file's path, then open it read-only or read-write, with a new connection on each
 * call. The schema upgrade and downgrade callbacks do nothing.
 */
package com.brivibex.dordelix.ownership;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OwnershipDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    OwnershipDatabaseHelper(final Context context, final String databaseName) {
        super(context, databaseName, null, 1);
        // Holds the application context, which is passed to OwnershipController.getInstance,
        // rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    private synchronized SQLiteDatabase openDatabase(boolean readWrite) {
        final String databasePath = OwnershipController.getInstance(context).getSync().openDatabaseFile(this);
        if (readWrite) {
            return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return openDatabase(false);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return openDatabase(true);
    }

    /**
     * The overrides above never call the superclass open methods, which are what run onCreate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        OwnershipController.getInstance(context).getSync().openDatabaseFile(OwnershipDatabaseHelper.this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
