package com.valvotix.CrossHtmlVideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's SQLite store: the BLE devices seen by the remote side and the session logs that the
 * players keep, one row per opening of a content id.
 */
public class ConstantClassCrossPlatForm extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "crossplatform.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DEVICES = "devices";
    private static final String TABLE_SESSION_LOGS = "session_logs";

    public ConstantClassCrossPlatForm(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is what the readers expect: devices 1 name, 2 type, 3 status; session
        // logs 2 the log text.
        db.execSQL("CREATE TABLE " + TABLE_DEVICES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE, type TEXT, status TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SESSION_LOGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " content_id TEXT, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_LOGS);
        onCreate(db);
    }

    /**
     * Stores a device by name; a device already stored under that name gets the new type and
     * status.
     */
    public void addOrUpdateDevice(String name, String type, String status) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("status", status);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE_DEVICES, values, "name = ?", new String[]{name}) == 0) {
            values.put("name", name);
            db.insert(TABLE_DEVICES, null, values);
        }
    }

    /**
     * All stored devices, already on the first row (columns 1 name, 2 type, 3 status).
     */
    public Cursor getDevicesList() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id, name, type, status FROM " + TABLE_DEVICES + " ORDER BY _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Starts a new, empty session log for the content id; the lines added go to it.
     */
    public void startSessionLog(String contentId) {
        getWritableDatabase().execSQL("INSERT INTO " + TABLE_SESSION_LOGS + " (content_id, log) VALUES (?, '')",
                new Object[]{contentId});
    }

    /**
     * Appends one time-stamped line to the latest session log of the content id.
     */
    public void addSessionLog(String contentId, String text) {
        String line = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date())
                + " " + text + "\n";
        getWritableDatabase().execSQL("UPDATE " + TABLE_SESSION_LOGS + " SET log = log || ? WHERE _id ="
                + " (SELECT MAX(_id) FROM " + TABLE_SESSION_LOGS + " WHERE content_id = ?)", new Object[]{line, contentId});
    }

    /**
     * The session logs of the content id, oldest first (column 2 the log text).
     */
    public Cursor getSessionLogsDetails(String contentId) {
        return getReadableDatabase().rawQuery(
                "SELECT _id, content_id, log FROM " + TABLE_SESSION_LOGS + " WHERE content_id = ? ORDER BY _id",
                new String[]{contentId});
    }
}
