/*
 * Opens the SQLite file download.db at schema version 1 and, when the file is first created,
 * builds the tables download_info, collect_info, collect_voice_info, exp_history_info and
 * cacheUrl. Each table has an autoincrement _id key, and "if not exists" lets the statements run
 * where a table is already there.
 */
package com.zenberix.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// SQLiteOpenHelper compares this version with the one stored in the file, so existing
		// installs reach onUpgrade only after this number is raised.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists download_info(" +
				"_id integer PRIMARY KEY AUTOINCREMENT," +
				"pid integer, "
				+ "threadId integer, title string, currentPosition double, totalSize double," +
				"percent integer,down_load_url string," +
				"localUrl string,picWebUrl string,picLocalUrl string," +
				"downloadSpeed int,status int,type string,path string,fileName string)");
		db.execSQL("create table if not exists collect_info(_id integer PRIMARY KEY AUTOINCREMENT,pid integer, title string,type string,path string,fileName string)");
		db.execSQL("create table if not exists collect_voice_info(_id integer PRIMARY KEY AUTOINCREMENT,pid integer, title string,sound string,cover string,type string,name string,eTitle string,path string)");
		db.execSQL("create table if not exists exp_history_info(_id integer PRIMARY KEY AUTOINCREMENT,pid integer, title string,type string,path string,fileName string)");
		db.execSQL("create table if not exists cacheUrl(_id integer PRIMARY KEY AUTOINCREMENT,id integer,url string,title string)");

	}

	/**
	 * With the version fixed at 1, this is not reached, and table changes in onCreate apply only
	 * to new installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
