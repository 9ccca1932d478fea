/*
 * Stores the image history as rows of path text in one SQLite table, managed through a
 * SQLiteOpenHelper. open() has to be called before any insert, delete, query or update, because it
 * sets the db handle they all use. close() closes the helper. Row ids come from an autoincrement
 * key, so _id records the order in which paths were inserted.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.throwafling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryImageDatabase {

    static final String KEY_PATH = "path";
    static final String KEY_ROWID = "_id";
    static final String TAG = "HistoryImageDatabase";
    static final String DATABASE_NAME = "historyImageDatabase";
    static final String DATABASE_TABLE = "historyImage";
    static final int DATABASE_VERSION = 1;

    /**
     * Uses the same table and column names as DATABASE_TABLE, KEY_ROWID and KEY_PATH; a row holds
     * only an id and a non-null path.
     */
    static final String DATABASE_CREATE =
            "create table historyImage(_id integer primary key autoincrement, path text not null);";

    final Context context;

    DatabaseHelper DBHelper;
    SQLiteDatabase db;

    public HistoryImageDatabase(Context ctx) {
        this.context =ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A SQLException during creation is printed and swallowed, so the failure shows only
            // later, when the missing table is used.
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.wtf(TAG, "Upgrading database from version " + oldVersion + "to "
                    + newVersion  + ", which will destroy all old data");
            // Any version change drops the table and recreates it empty, losing all saved history.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public HistoryImageDatabase open() throws SQLException
    {
        // Opens or creates the database file, running onCreate on first use and onUpgrade when
        // DATABASE_VERSION rises.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    public long insertImage(String path) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PATH, path);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteImage(long rowId) {
        // The row id is joined into the where clause; the result is true only if a row was
        // removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAllImages() {
        // Returns false when the table was already empty as well as on failure.
        return db.delete(DATABASE_TABLE, null, null) > 0;
    }

    public Cursor getAllImages(){
        // No ordering clause is passed; the caller has to close the returned cursor.
        return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_PATH}, null,null,null,null,null);
    }
    public Cursor getImage(long rowId) throws SQLException
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_PATH}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null)
        {
            // Positions the cursor on its first row. For an unknown id the cursor is empty, and
            // moveToFirst's false result is ignored here.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateImage(long rowId, String path, String email) {
        ContentValues args = new ContentValues();
        args.put(KEY_PATH, path);
        // Only the path column is written; the result is true when a row with rowId existed and
        // was updated.
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
}
