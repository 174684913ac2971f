/*
 * Stores and queries logged notifications and excluded apps in the SQLite database opened through
 * DbManager. The Notify passed to the constructor is the source for inserts and for the
 * matching-row lookup. Every method opens its own database handle from the helper and closes it
 * before returning, so calls need no set order and no handle stays open between them. Reads copy
 * cursor rows into new model objects and return an empty list when nothing matches.
 */
package ralveno.notificationlog.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;
import ralveno.notificationlog.utils.DBinfo;

public class Data {
		DbManager dbManager;
		Context context;
		Notify notifyObj;
		/**
		 * These hold the null-normalized values built by readByAll, are overwritten on each call
		 * and are read nowhere else.
		 */
		String app;
		String title;
		String info;
		String ndate;

		public Data(Context context,Notify notifyObj){
			this.context = context;
			this.notifyObj = notifyObj;
			dbManager = new DbManager(context);
		}
		/**
		 * Inserts one notify row from the four Notify fields; AUTOINCREMENT fills the id, and a
		 * null field is stored as NULL.
		 */
		public void save(){				
	        SQLiteDatabase db = dbManager.getWritableDatabase();
	        ContentValues values = new ContentValues();	        
	        values.put(DBinfo.title.toString(),notifyObj.getTitle());
	        values.put(DBinfo.info.toString(),notifyObj.getInfo());
	        values.put(DBinfo.app.toString(),notifyObj.getApp());
	        values.put(DBinfo.ndate.toString(),notifyObj.getDate());
			db.insert(DbManager.TABLE_NAME, null, values);
			db.close();
			
	        }
		/**
		 * Inserts only the app name into the exclusion table; nothing here stops the same app from
		 * being added twice.
		 */
		public void saveExclude(){				
	        SQLiteDatabase db = dbManager.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(DBinfo.app.toString(),notifyObj.getApp());
			db.insert(DbManager.TABLE_NAME_EX, null, values);
			db.close();
			
	        }
		public ArrayList<Notify> read(){				
			// An unset preference reads as false, so the plain full listing is the default.
			Boolean groupNoti  = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_groupnoti", false);
			ArrayList<Notify> arr = new ArrayList<Notify>();
			String query ;
			if(groupNoti){
				// With group by, SQLite returns one row per distinct app, and the other columns
				// come from a row of that group chosen by SQLite; the groups are then ordered by
				// that row's id, descending.
				query = "SELECT * FROM "+DbManager.TABLE_NAME +" group by app order by id DESC";
			}else{
			query = "SELECT * FROM "+DbManager.TABLE_NAME +" order by id DESC";				
			}
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor c =  db.rawQuery(query, null);
			// moveToFirst is false for an empty result, which skips the loop and returns the empty
			// list.
			if (c.moveToFirst()){
				do{
					Notify noti = new Notify();
					noti.setId(c.getInt(c.getColumnIndex(DBinfo.id.toString())));
					noti.setTitle(c.getString(c.getColumnIndex(DBinfo.title.toString())));
					noti.setInfo(c.getString(c.getColumnIndex(DBinfo.info.toString())));
					noti.setApp(c.getString(c.getColumnIndex(DBinfo.app.toString())));
					noti.setDate(c.getString(c.getColumnIndex(DBinfo.ndate.toString())));
					arr.add(noti);
				}while (c.moveToNext());
			}
			c.close();
			db.close();			
			return arr;
			}
		
		/**
		 * Reads rule rows for one app from the priority table, keywords included. String.valueOf
		 * on a null app gives the text "null", so a null argument only matches rows holding that
		 * literal string, not SQL NULL.
		 */
		public ArrayList<Priori> readByApp(String app){				
			ArrayList<Priori> arr = new ArrayList<Priori>();
			String query = "SELECT * FROM "+DbManager.TABLE_NAME_PRIORI +" where app = ?";				
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor c =  db.rawQuery(query, new String[]{String.valueOf(app)});
			if (c.moveToFirst()){
				do{
					Priori priori = new Priori();
					priori.setId(c.getInt(c.getColumnIndex(DBinfo.id.toString())));
					priori.setApp(c.getString(c.getColumnIndex(DBinfo.app.toString())));
					priori.setKeywrds(c.getString(c.getColumnIndex(DBinfo.keywrds.toString())));
					arr.add(priori);
				}while (c.moveToNext());
			}
			c.close();
			db.close();			
			return arr;
			}
		public ArrayList<Priori> readByExcludedApps(){				
			ArrayList<Priori> arr = new ArrayList<Priori>();
			String query = "SELECT * FROM "+DbManager.TABLE_NAME_EX ;				
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor c =  db.rawQuery(query, null);
			if (c.moveToFirst()){
				do{
					Priori priori = new Priori();
					priori.setId(c.getInt(c.getColumnIndex(DBinfo.id.toString())));
					priori.setApp(c.getString(c.getColumnIndex(DBinfo.app.toString())));
					arr.add(priori);
				}while (c.moveToNext());
			}
			c.close();
			db.close();			
			return arr;
			}
		
	public ArrayList<Priori> readByAll(){				
			ArrayList<Priori> arr = new ArrayList<Priori>();
			
			// The values are bound as parameters, and nulls become "". A stored NULL is read as ''
			// by ifnull, so a null field matches it.
			if(notifyObj.getApp()!=null){
				app = notifyObj.getApp();
			}else{
				app = "";
			}
			if(notifyObj.getTitle()!=null){
				title = notifyObj.getTitle();
			}else{
				title = "";
			}
			if(notifyObj.getInfo()!=null){
				info = notifyObj.getInfo();
			}else{
				info = "";
			}
			if(notifyObj.getDate()!=null){
				ndate = notifyObj.getDate();
			}else{
				ndate = "";
			}
			
			// Example: app "mail", title null, info "x" and date "d" bind "mail", "", "x", "d",
			// and match a stored row whose title is NULL or empty; a non-empty result means an
			// identical entry is already logged.
			String query = "SELECT * FROM "+DbManager.TABLE_NAME 
					+" where ifnull(app,'') = ? and ifnull(title,'') = ? and ifnull(info,'') = ? and ifnull(ndate,'') = ?";
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor c =  db.rawQuery(query, new String[]{app, title, info, ndate});
			if (c.moveToFirst()){
				do{
					Priori priori = new Priori();
					priori.setId(c.getInt(c.getColumnIndex(DBinfo.id.toString())));
					priori.setApp(c.getString(c.getColumnIndex(DBinfo.app.toString())));
					arr.add(priori);
				}while (c.moveToNext());
			}
			c.close();
			db.close();			
			return arr;
			}

		public long delete(int notiID){
			// notiID is an int, so appending it gives a numeric clause such as id = 42; an id with
			// no row deletes nothing and returns 0.
			String wherec = DBinfo.id+ " = " ;
			SQLiteDatabase db = dbManager.getWritableDatabase();
		    long count = db.delete(DbManager.TABLE_NAME, wherec+notiID , null);
			db.close();
			return count;
			}
		
		public long deleteByApp(String app){
			
			String wherec = DBinfo.app+ " = ?" ;
			SQLiteDatabase db = dbManager.getWritableDatabase();
		    long count = db.delete(DbManager.TABLE_NAME, wherec , new String[]{String.valueOf(app)});
			db.close();
			return count;
			}
		
		public long deleteAll() {
			// Generated ids start at 1, so id > 0 covers every AUTOINCREMENT row, and the result
			// is the number of notifications removed.
			String wherec = DBinfo.id+ " > " ;
			SQLiteDatabase db = dbManager.getWritableDatabase();
		    long count = db.delete(DbManager.TABLE_NAME, wherec+"0" , null);
			db.close();
			return count;
	}					
}
