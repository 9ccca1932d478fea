/*
 * Wraps a SQLite queue of pending sends, where each row pairs a card uuid with a file path. open()
 * must run before any other call, because database stays null until then; after that, the query,
 * count and delete methods reopen it if it was closed, but insertImage does not. The helper
 * creates the table on first open and rebuilds it on a version change.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Queue table SendImage (_id, uuid, path) in database "fenvinor", version 1. ServiceBinder.sendImage
 * adds rows; ThrowImageService deletes each row once it is picked.
 */
public class SendImageDatabase {

    Context context;
    DatabaseHelper helper;
    SQLiteDatabase database;

    public SendImageDatabase(Context c) {
        context = c;
        helper = new DatabaseHelper(context);
    }

    // ---opens the database---
    public SendImageDatabase open() {
        database = helper.getWritableDatabase();
        return this;
    }

    // ---closes the database---
    public void close() {
        helper.close();
    }

    public long insertImage(String uuid, String url) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("uuid", uuid);
        initialValues.put("path", url);
        return database.insert("SendImage", null, initialValues);
    }

    /**
     * Counts the rows still queued for one uuid. Because _id is unique, the distinct query still
     * counts every row, and 0 means nothing for that uuid is waiting.
     */
    public int countImages(String uuid) {
        if (!database.isOpen()) {
            open();
        }
        Cursor cursor = database.query(true, "SendImage", new String[]{
                "_id", "uuid", "path"}, "uuid=?", new String[]{uuid},
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // ---deletes a particular image
    public boolean deleteImage(long rowId) {
        if (!database.isOpen()) {
            open();
        }
        // Returns true only when a row with that id existed and was removed.
        return database.delete("SendImage", "_id=" + rowId, null) > 0;
    }

    // ---retrieves all images
    public Cursor queryImages() {
        if (!database.isOpen()) {
            open();
        }
        // No ORDER BY is given, so rows come back in SQLite's default order; the caller owns the
        // returned cursor and must close it.
        return database.query("SendImage", new String[]{
                        "_id", "uuid", "path"}, null, null,
                null, null, null);
    }

    /**
     * Version 1 is passed, so onUpgrade runs only when the stored database has a lower version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "fenvinor", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("create table SendImage("
                        + " _id integer primary key autoincrement, "
                        + "uuid text not null, " + "path text not null);");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.wtf("DBAdapter", "Upgrading database from version " + oldVersion
                    + "to " + newVersion + ", which will destroy all old data");
            // Any queued sends are discarded here; onCreate then rebuilds the table empty.
            db.execSQL("DROP TABLE IF EXISTS SendImage");
            onCreate(db);
        }
    }
}
