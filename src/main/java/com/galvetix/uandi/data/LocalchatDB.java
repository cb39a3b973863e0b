/*
 * Keeps a local chat log in a single SQLite table with an autoincrement id, a type and the chat
 * text. The table is created when the helper first opens the database. Each write method opens the
 * writable database, does its work and closes it. getMesgDB returns a cursor over all rows, newest
 * first, and leaves the database open for the caller.
 */
package com.galvetix.uandi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class LocalchatDB extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "local_chat";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CHAT = "chat";
    
    public static final String DATABASE_NAME = "localchatDB.db";
    public static final int DATABASE_VERSION = 1;
    
    public static final String DATABASE_FILE_PATH = Environment.getExternalStorageDirectory().toString();
    
    private SQLiteDatabase database;
    
    // Database creation sql statement
    public static final String CREATE_CHAT_TABLE = "CREATE TABLE "
	    + TABLE_NAME + "(" 
    		+ COLUMN_ID + " INTEGER primary key autoincrement,"
	    	+ COLUMN_TYPE + " TEXT, "
	    	+ COLUMN_CHAT + " TEXT);";    

    public LocalchatDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);        
    }

    @Override
    public void onCreate(SQLiteDatabase database){
        this.database = database;
        this.database.execSQL(CREATE_CHAT_TABLE);  
    }

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    
    public void addMessage(String type,String msg) {
			database = getWritableDatabase();
		    Log.i("path ", database.getPath());
		    ContentValues values = new ContentValues();
		    values.put(COLUMN_TYPE, type);
		    values.put(COLUMN_CHAT, msg);
		    // insert returns the new row id, or -1 if the insert failed; that value is only
		    // logged, not returned.
		    Log.i("inserted ", Long.valueOf(database.insert(TABLE_NAME, null, values)).toString());
		    database.close();
    }

    public void deleteall(){
		database = getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
		database.close();	
    }
    
    public Cursor getMesgDB() {
		database = getWritableDatabase();
		// The caller owns this cursor and must close it. Ordering by id DESC puts the most
		// recently added message first.
		return database.query(TABLE_NAME, new String[] { "*"}, null, null, null, null, COLUMN_ID+" DESC");
    }
    

    
}
