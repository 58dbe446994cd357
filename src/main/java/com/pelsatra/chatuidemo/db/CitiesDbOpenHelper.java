package com.pelsatra.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite file holding the city table, opened through a single shared helper.
 */
public class CitiesDbOpenHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	private static final String CITIES_TABLE_CREATE =
			"CREATE TABLE  " + CitiesDbOpenHelper.DB_TABLE_CITY + " ( " +
					CitiesDbOpenHelper.CITYNAME + " TEXT, " +
					CitiesDbOpenHelper.CITYPINYI + " TEXT, " +
					CitiesDbOpenHelper.CITYCODE + " TEXT, " +
					CitiesDbOpenHelper.CITYNUM + " TEXT PRIMARY KEY);";

	private static CitiesDbOpenHelper instance;

	private CitiesDbOpenHelper(Context context) {
		// Always created with the application context so the static instance does not keep an
		// activity alive.
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	public static CitiesDbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CitiesDbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CITIES_TABLE_CREATE);
	}

	/**
	 * Empty upgrade: raising DATABASE_VERSION will not alter the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes this helper's database and, if it is the singleton, clears it so the next getInstance
	 * builds a new helper; errors are only printed.
	 */
	public void closeDB() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance == this) {
			instance = null;
		}
	}

	/*
 *城市表
 */
	public static final String DB_NAME = "uvet_citie"; // 数据库名字
	/**
	 * cities table name
	 */
	public static final String DB_TABLE_CITY = "City";
	/**
	 * id
	 */
	public static final String CITYNUM = "_id";
	/**
	 * city name
	 */
	public static final String CITYNAME = "cname";
	/**
	 * city pinyi
	 */
	public static final String CITYPINYI = "pinyi";
	/**
	 * city code
	 */
	public static final String CITYCODE = "ccode";
}
