/*
 * Defines the SQLite schema for the notification log: the notify table of logged entries, the
 * noti_priori table of per-app keyword rules and the exclude_app table of app names. Both DAOs
 * build their own instance with this file name and version, so they share one database file.
 */
package ralveno.notificationlog.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager extends SQLiteOpenHelper {

		/**
		 * Raising this number makes the framework call onUpgrade on the next open, which here
		 * wipes all stored data.
		 */
		public static final int DATABASE_VERSION = 3;
	    public static final String DATABASE_NAME = "Notify.db";

	    public static final String TABLE_NAME = "notify"  ;
	    public static final String TABLE_NAME_PRIORI = "noti_priori"  ;
	    public static final String TABLE_NAME_EX = "exclude_app"  ;
	    
	    public static final String COLUMN_ID = "id";
	    public static final String COLUMN_APP = "app";
	    public static final String COLUMN_TITLE = "title";    
	    public static final String COLUMN_INFO = "info";
	    public static final String COLUMN_DATE= "ndate";
	    public static final String COLUMN_KEY= "keywrds";

	    
	    /**
	     * Each table uses an AUTOINCREMENT integer id, so ids keep rising, are not reused after
	     * deletes, and the delete-all methods' id > 0 clause matches every row.
	     */
	    private static final String SQL_CREATE_ENTRIES =
	        "CREATE TABLE " + TABLE_NAME + " ("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
	        COLUMN_TITLE +" TEXT,"+COLUMN_INFO+" TEXT,"+COLUMN_APP+" TEXT,"+
	        COLUMN_DATE+" TEXT"+");";

	    private static final String SQL_CREATE_ENTRIES2 =
		        "CREATE TABLE " + TABLE_NAME_PRIORI + " ("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
		        COLUMN_APP+" TEXT,"+COLUMN_KEY+" TEXT,"+
		        COLUMN_DATE+" TEXT"+");";
	    
	    private static final String SQL_CREATE_ENTRIES3 =
		        "CREATE TABLE " + TABLE_NAME_EX + " ("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
		        COLUMN_APP+" TEXT"+");";
	    
	    private static final String SQL_DELETE_ENTRIES =
	        "DROP TABLE IF EXISTS "+TABLE_NAME;
	    private static final String SQL_DELETE_ENTRIES3 =
		        "DROP TABLE IF EXISTS "+TABLE_NAME_EX;
	    private static final String SQL_DELETE_ENTRIES2 =
		        "DROP TABLE IF EXISTS "+TABLE_NAME_PRIORI;

	 public DbManager(Context context) {

	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }       
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
		db.execSQL(SQL_CREATE_ENTRIES2);
		db.execSQL(SQL_CREATE_ENTRIES3);
	}
	/**
	 * Drops all three tables and recreates them empty, whatever the old and new versions are, so
	 * any upgrade discards logged notifications, rules and exclusions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		db.execSQL(SQL_DELETE_ENTRIES3);
		db.execSQL(SQL_DELETE_ENTRIES2);
	    onCreate(db);	
	}		
    /**
     * The framework's default downgrade throws, so sending it to onUpgrade lets an older build
     * open a newer file at the cost of the same full reset.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }		
 
  }
