/*
 * Defines the version 1 schema of APPS.DB with two identically shaped tables. SQLiteOpenHelper
 * calls onCreate the first time the database is opened, and calls onUpgrade when the version
 * passed to super is raised. onUpgrade here drops both tables and recreates them, so all stored
 * rows are lost.
 */
package com.elrotor.lordayyappa.livewallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {

	public AppDbHelper(Context context) {
		super(context, "APPS.DB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id autoincrements, and appurl is UNIQUE, so a link can appear only once per table. date
		// defaults to the insert time, but AppDatabase.insertApp always writes its own value.
		db.execSQL("create table "
				+ "APPSLIST1" + "(" 
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "appname" + " TEXT NOT NULL, "  
				+ "appurl" + " TEXT UNIQUE , "  
				+ "date" + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ", "
				+ "appicon" + " BLOB, "
				+ "specialicon" + " BLOB"
				+ ");");

		db.execSQL("create table "
				+ "APPSLIST2" + "(" 
				+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "appname" + " TEXT NOT NULL, "  
				+ "appurl" + " TEXT UNIQUE , "  
				+ "date" + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ", "
				+ "appicon" + " BLOB, "
				+ "specialicon" + " BLOB"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("DROP TABLE IF EXISTS " + "APPSLIST1");
	    db.execSQL("DROP TABLE IF EXISTS " + "APPSLIST2");
	    onCreate(db);
	}

}
