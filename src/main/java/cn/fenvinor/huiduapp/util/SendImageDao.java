/*
 * Stores uuid and path pairs in the SendImage table of a local SQLite database, so each card's
 * sent images can be counted, checked and listed. The database handle is set only by open(), so
 * open() must run before any other method. After close(), the count, delete and query methods
 * reopen on their own, but insert, update and isExists use the handle directly.
 */
package cn.fenvinor.huiduapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * USB和虚拟卡发送过的图片
 *
 */
public class SendImageDao {
 
    public static final String KEY_ROWID = "_id";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_PATH = "path";
 
    private static final String TAG = "DBAdapter";
 
    static final String DATABASE_NAME = "fenvinor";
    static final String DATABASE_TABLE = "SendImage";
    static final int DATABASE_VERSION = 1;
    
    /**
     * _id autoincrements, and both uuid and path are required, so an insert with a null value
     * fails.
     */
    static final String DATABASE_CREATE =
        "create table SendImage( _id integer primary key autoincrement, "
        + "uuid text not null, path text not null);";
 
    Context mContext;
    DatabaseHelper DBHelper;
    SQLiteDatabase db;
 
    public SendImageDao(Context ctx){
        this.mContext = ctx;
        DBHelper = new DatabaseHelper(ctx);
    }
 
    private static class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db){
        	// A failed CREATE is only printed, so later queries would fail because the table does
        	// not exist.
        	try {
            	db.execSQL(DATABASE_CREATE);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.wtf(TAG, "Upgrading database from version " + oldVersion
                    + "to " + newVersion + ", which will destroy all old data");
            // An upgrade drops the table and recreates it empty, so every stored record is lost.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }    
 
    //---opens the database---
    public SendImageDao open() throws SQLException{
        // getWritableDatabase creates the database through onCreate on first use.
        db = DBHelper.getWritableDatabase();
    	return this;
    }
 
    //---closes the database---    
    public void close()
    {
        DBHelper.close();
    }
    
    //---insert a record into the database---
    public long insertSendImage(String uuid, String path)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_UUID, uuid);
        initialValues.put(KEY_PATH, path);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }
    /**
     * 获得发送图片的条数
     */
    public int getSendImageCount(String uuid){
    	if(!db.isOpen())
    	{
    		open();
    	}
    	// The distinct query still includes the unique _id, so rows are not merged and the count
    	// equals the number of records for the uuid.
    	Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID, KEY_UUID,KEY_PATH}, KEY_UUID+"=?", new String[]{uuid},
                null, null, null, null);
    	int count = mCursor.getCount();
    	mCursor.close();
    	return count;
    }
 
    //---deletes a particular record---
    public boolean deleteSendImage(long rowId) 
    {
    	if(!db.isOpen())
    	{
    		open();
    	}
        // The rowId is a long concatenated into the where clause; the result is true only when at
        // least one row was deleted.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
                "=" + rowId, null) > 0;
    }
 
    //---retrieves all the SendImages---
    public Cursor getAllSendImage()
    {
    	if(!db.isOpen())
    	{
    		open();
    	}
        // The caller owns the returned cursor and must close it.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_UUID,
                KEY_PATH,
                }, 
                null, 
                null, 
                null, 
                null, 
                null);
    }
 
    //---retrieves a particular record---
    public Cursor getSendImage(long rowId) throws SQLException 
    {
    	if(!db.isOpen())
    	{
    		open();
    	}
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID,
                		KEY_UUID,
                		KEY_PATH}, 
                		KEY_ROWID + "=" + rowId, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        return mCursor;
    }
 
    //---updates a record---
    public boolean updateSendImage(long rowId, String uuid,String path) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_UUID, uuid);
        args.put(KEY_PATH, path);
        return db.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * True when at least one record has exactly this uuid and path; the caller must have called
     * open() first.
     */
    public boolean isExists(String uuid,String path){
    	
    	Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID,
                		KEY_UUID,
                		KEY_PATH},
                		KEY_UUID + "=? and " + KEY_PATH + "=?",
                		new String[] { uuid, path },
                		null,
                		null,
                		null,
                		null);
    	boolean result = false;
    	if (mCursor != null) {
			mCursor.moveToFirst();
			if(mCursor.getCount()>0){
				result = true;
			}else{
				result = false;
			}
			mCursor.close();
		}
    	return result;
    }
}
