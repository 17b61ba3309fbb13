/*
 * Stores app entries (name, link, PNG icon bytes, optional special icon, timestamp) in two
 * identically shaped tables created by AppDbHelper. open must run before any other call, because
 * it builds the helper and the writable database that every query, insert, update and prune uses.
 * close releases that database through the helper. Rows are read newest first, rows that have a
 * special icon get their dates refreshed to now, and each table is trimmed to its newest rows.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDatabase {

	private AppDbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public AppDatabase(Context c) {
		this.context = c;
	}
	
	public AppDatabase open() {
		this.dbHelper = new AppDbHelper(this.context);
		this.database = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Reads every row of the given table into AppItem objects, newest first. Dates are stored as
	 * yyyy-MM-dd HH:mm:ss text, so descending string order is also descending time order. Returns
	 * null if the cursor is null and, if reading throws, whatever list was built up to that point.
	 */
	public List<AppItem> queryApps(String table) {

		List<AppItem> appList = null;
		try {
			String[] columns = new String[] {"id", "appname", "appurl", "date", "appicon", "specialicon"};

			Cursor cursor = database.query(table, columns, null, null, null, null, "date DESC");
			
			if (cursor != null) {
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// never runs and an empty list is returned.
				cursor.moveToFirst();

				appList = new ArrayList<AppItem>();
				
				while(!cursor.isAfterLast()) {
					AppItem app = new AppItem();
					app.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					app.setAppUrl(cursor.getString(cursor.getColumnIndex("appurl")));
					app.setDate(cursor.getString(cursor.getColumnIndex("date")));
					app.setAppIcon(cursor.getBlob(cursor.getColumnIndex("appicon")));
					app.setSpecialIcon(cursor.getBlob(cursor.getColumnIndex("specialicon")));					
					appList.add(app);
					cursor.moveToNext();
				} 				
				cursor.close();
				return appList;
			}
			else return null;
		} catch (Exception e) {
			return appList;
		}
	}
	
	/**
	 * Adds one row stamped with the current local time. SQLiteDatabase.insert returns -1 instead
	 * of throwing on a constraint conflict such as a repeated appurl, so such a row is simply not
	 * added.
	 */
	public void insertApp(String table, String appName, String appUrl, byte[] appIcon, byte[] specialIcon) {
		
		try {
            // get date time    		
    		String modifiedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    		
			ContentValues values = new ContentValues();
			values.put("appname", appName);
			values.put("appurl", appUrl);
			values.put("appicon", appIcon);
			values.put("date", modifiedDate);
			values.put("specialicon", specialIcon);

			database.insert(table, null, values);
		} catch (Exception e) {
	      Log.e("database", e.getMessage());
	    }
	}

	
	/**
	 * Stamps the current time on every row in both tables that holds a special icon. Those rows
	 * then sort first and survive pruneOldRows, which keeps rows by newest date; for example, an
	 * old row with a special icon becomes the newest row.
	 */
	public void updateDates() {
		
		try {
            // get date time    		
    		String modifiedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    		
			ContentValues values = new ContentValues();
			values.put("date", modifiedDate);

			database.update("APPSLIST1", values, "specialicon IS NOT NULL", null);
			database.update("APPSLIST2", values, "specialicon IS NOT NULL", null);

		} catch (Exception e) {
	      Log.e("database", e.getMessage());
	    }
	}
	

	/**
	 * Keeps the 4 newest rows of APPSLIST1 and the 25 newest of APPSLIST2 by date and deletes the
	 * rest; with 6 rows in APPSLIST1, the 2 oldest are removed. Failures are logged, not thrown.
	 */
	public void pruneOldRows() {
		
		try {
			database.execSQL("DELETE FROM APPSLIST1 WHERE id NOT IN (SELECT id FROM APPSLIST1 ORDER BY date DESC LIMIT 4)");
			database.execSQL("DELETE FROM APPSLIST2 WHERE id NOT IN (SELECT id FROM APPSLIST2 ORDER BY date DESC LIMIT 25)");

		} catch (Exception e) {
	      Log.e("db", e.getMessage());
	    }
	}
	

	//Close database connection
	public void close() {
		dbHelper.close();
	}
}
