package com.pelsatra.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Separate database for the exts table, keyed by uuid as its TEXT primary key.
 */
public class ExtsDBHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	/**
	 * Every column is TEXT, including the create time and the read flag.
	 */
	private static final String EXTS_TABLE_CREATE =
			"CREATE TABLE  " + ExtsDBHelper.TABLE_NAME_E + " ( " +
					ExtsDBHelper.TYPE + " TEXT, " +
					ExtsDBHelper.CODE + " TEXT, " +
					ExtsDBHelper.TITLE + " TEXT, " +
					ExtsDBHelper.EID + " TEXT, " +
					ExtsDBHelper.CONTENT + " TEXT, " +
					ExtsDBHelper.CREATETIME + " TEXT, " +
					ExtsDBHelper.UUID + " TEXT PRIMARY KEY, " +
					ExtsDBHelper.ISREAD + " TEXT);";

	private static ExtsDBHelper instance;

	private ExtsDBHelper(Context context) {
		super(context, DB_NAME_E, null, DATABASE_VERSION);
	}

	/**
	 * Lazily creates one helper per process from the application context.
	 */
	public static ExtsDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ExtsDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(EXTS_TABLE_CREATE);
	}

	/**
	 * No migration; a version bump leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes this helper's database, then drops the shared instance if it is this helper; an
	 * exception is swallowed but the instance is still cleared.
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
 *扩展表
 */
	public static final String DB_NAME_E = "uvet_exts"; // 数据库名字
	/**
	 * exts table name
	 */
	public static final String TABLE_NAME_E = "exts";

	/**
	 * info of type
	 */
	public static final String TYPE = "type";

	/**
	 * info of code
	 */
	public static final String CODE = "code";

	/**
	 * info of title
	 */
	public static final String TITLE = "title";

	/**
	 * info of exts id
	 */
	public static final String EID = "eid";

	/**
	 * info of content
	 */
	public static final String CONTENT = "content";

	/**
	 * create time
	 */
	public static final String CREATETIME = "createtime";

	/**
	 * uuid
	 */
	public static final String UUID = "uuid";

	/**
	 * is read
	 */
	public static final String ISREAD = "isread";


}
