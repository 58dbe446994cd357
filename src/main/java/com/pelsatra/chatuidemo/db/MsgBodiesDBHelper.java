/*
 * Opens the message body SQLite database and creates its single table, which holds uuid, message
 * and type text columns plus an autoincrement integer _id key. A static instance is built lazily
 * from the application context, and closeDB closes the database and resets that instance.
 */
package com.pelsatra.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgBodiesDBHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	/**
	 * SQLite assigns each inserted row a new _id and never reuses one, which lets several bodies
	 * share the same u_uid.
	 */
	private static final String BODIES_TABLE_CREATE =
			"CREATE TABLE  " + MsgBodiesDBHelper.DB_TABLE_NAME + " ( " +
					MsgBodiesDBHelper.U_UID + " TEXT, " +
					MsgBodiesDBHelper.MSG + " TEXT, " +
					MsgBodiesDBHelper.TYPE + " TEXT, " +
					MsgBodiesDBHelper.NUM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT);";

	private static MsgBodiesDBHelper instance;

	private MsgBodiesDBHelper(Context context) {
		super(context, BODY_NAME, null, DATABASE_VERSION);
	}

	public static MsgBodiesDBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is used so that the static helper does not keep a reference
			// to a short-lived caller context.
			instance = new MsgBodiesDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(BODIES_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes this helper's database; if it is the singleton, the next getInstance builds a fresh
	 * helper.
	 */
	public void closeDB() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The singleton is cleared only when it is this helper, so closing an older helper never
		// discards a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	/*
 *消息体表
 */
	public static final String BODY_NAME = "body_name"; // 数据库名字
	/**
	 * message body table name
	 */
	public static final String DB_TABLE_NAME = "table_name";
	/**
	 * 消息对应用户的uuid
	 */
	public static final String U_UID = "u_uid";
	/**
	 * 消息体
	 */
	public static final String MSG = "msg";

	/**
	 * 消息体里面的消息类型
	 */
	public static final String TYPE = "type";

	/**
	 * 行id
	 */
	public static final String NUM_ID = "_id";


}
