/*
 * Stores (uuid, path) rows in one SQLite table through an SQLiteOpenHelper and returns row ids,
 * counts, booleans or open Cursors. The constructor only builds the helper, and every method works
 * on the db handle that open() sets. Cursors from getAllSendImage and getSendImage stay open for
 * the caller to close, while getSendImageCount and isExists close their own.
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
 * Wraps the SendImage table of the "fenvinor" database. open() must be called once before use,
 * because insert, update and isExists use db with no open check and the other methods only reopen
 * it after close().
 */
public class SendImageDao {
    private static final String TAG = "DBAdapter";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_PATH = "path";

    Context mContext;

    static final String DATABASE_NAME = "fenvinor";
    static final String DATABASE_TABLE = "SendImage";
    static final int DATABASE_VERSION = 1;

    /**
     * Both uuid and path are declared not null, so inserting or updating with a null value fails
     * inside SQLite.
     */
    static final String DATABASE_CREATE = "create table SendImage( _id integer primary key autoincrement, "
            + "uuid text not null, path text not null);";

    DatabaseHelper DBHelper;
    SQLiteDatabase db;

    public SendImageDao(Context ctx) {
        this.mContext = ctx;
        DBHelper = new DatabaseHelper(mContext);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // A failed create is only printed, not rethrown, so the helper still records the
            // database as created at version 1.
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.wtf(TAG, "Upgrading database from version " + oldVersion + "to "
                    + newVersion + ", which will destroy all old data");
            // A version increase drops the table and all stored rows, then recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public SendImageDao open() throws SQLException {
        // getWritableDatabase runs onCreate on first use and throws if the database cannot be
        // opened.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes db as well, which is why the query and delete methods test
        // db.isOpen() and reopen it.
        DBHelper.close();
    }

    public long insertSendImage(String uuid, String path) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_UUID, uuid);
        initialValues.put(KEY_PATH, path);
        // Returns the new _id, or -1 when SQLite rejects the row, for example on a null uuid or
        // path.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public int getSendImageCount(String uuid) {
        if(!db.isOpen()){
            open();
        }
        // The distinct flag merges nothing because _id is among the columns, so the count is the
        // number of rows with this uuid, or 0 when there are none.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                                KEY_UUID, KEY_PATH}, KEY_UUID + "=?",
                        new String[]{uuid}, null, null, null, null);

        int count = mCursor.getCount();
        mCursor.close();

        return count;
    }

    public boolean deleteSendImage(long rowId) {
        if(!db.isOpen()){
            open();
        }
        // rowId is a long, so it is joined straight into the where clause; true only when at least
        // one row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor getAllSendImage() {
        if(!db.isOpen()){
            open();
        }
        // The Cursor covers every row in no specified order and remains open until the caller
        // closes it.
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_UUID, KEY_PATH},
                null, null, null, null, null);
    }

    public Cursor getSendImage(long rowId) throws SQLException {
        if(!db.isOpen()){
            open();
        }
        // Gives zero or one row because _id is the primary key.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_UUID, KEY_PATH},
                        KEY_ROWID + "=" + rowId, null, null, null, null, null);
        return mCursor;
    }

    public boolean updateSendImage(long rowId, String uuid, String path) {
        ContentValues args = new ContentValues();
        args.put(KEY_UUID, uuid);
        args.put(KEY_PATH, path);
        // update returns the number of changed rows, so an unknown rowId yields false.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean isExists(String uuid, String path) {
        boolean load = false;
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                                KEY_UUID, KEY_PATH}, KEY_UUID + "=? and " + KEY_PATH + "=?",
                        new String[]{uuid, path}, null, null, null, null);
        // The answer rests on getCount alone; moving to the first row does not change it.
        if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                load = true;
            } else {
                load = false;
            }
            mCursor.close();
        }
        return load;
    }
}
