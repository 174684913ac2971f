/*
 * Manages per-app keyword rules in the noti_priori table, plus one lookup into the notify table.
 * Only save uses the Priori given to the constructor; the other methods take an argument or
 * nothing. Each method opens its own handle from DbManager and closes it before returning, and
 * readers return an empty list when nothing matches.
 */
package ralveno.notificationlog.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ralveno.notificationlog.models.Priori;
import ralveno.notificationlog.utils.DBinfo;

public class PrioriDao {
		DbManager dbManager;
		Context context;
		Priori prioriObj;

		public PrioriDao(Context context,Priori prioriObj){
			this.context = context;
			this.prioriObj = prioriObj;
			dbManager = new DbManager(context);
		}
		/**
		 * Inserts app and keywrds from the held Priori; the table's ndate column is left NULL.
		 */
		public void save(){				
	        SQLiteDatabase db = dbManager.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put(DBinfo.app.toString(),prioriObj.getApp());
	        values.put(DBinfo.keywrds.toString(),prioriObj.getKeywrds());
			db.insert(DbManager.TABLE_NAME_PRIORI, null, values);
			db.close();
			
	        }
		/**
		 * Returns every rule with only id and app filled; keywords are read only by readByApp.
		 */
		public ArrayList<Priori> read(){				
			ArrayList<Priori> arr = new ArrayList<Priori>();
			String query = "SELECT * FROM "+DbManager.TABLE_NAME_PRIORI;				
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
		
		/**
		 * A null app is bound as the text "null" by String.valueOf, so it matches no row whose app
		 * is SQL NULL.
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
		
		/**
		 * Reads the notify table, not the rule table, and maps each logged notification for the
		 * app into a Priori with only id and app set, so the list size is that app's logged count.
		 */
		public ArrayList<Priori> readCoreByApp(String app){				
			ArrayList<Priori> arr = new ArrayList<Priori>();
			String query = "SELECT * FROM "+DbManager.TABLE_NAME +" where app = ?";				
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor c =  db.rawQuery(query, new String[]{String.valueOf(app)});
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

		/**
		 * Removes every rule with an id above 0, which is every AUTOINCREMENT row, and returns how
		 * many were removed.
		 */
		public long delete() {
			String wherec = DBinfo.id+ " > " ;
			SQLiteDatabase db = dbManager.getWritableDatabase();
		    long count = db.delete(DbManager.TABLE_NAME_PRIORI, wherec+"0" , null);
			db.close();
			return count;
	}
		/**
		 * Removes all rules for one app, whatever their keywords, and returns the count; 0 means
		 * the app had none.
		 */
		public long deleteByName(String app) {
			String wherec = DBinfo.app+ " = ?";
			SQLiteDatabase db = dbManager.getWritableDatabase();
		    long count = db.delete(DbManager.TABLE_NAME_PRIORI, wherec , new String[]{String.valueOf(app)});
			db.close();
			return count;
	}
}
