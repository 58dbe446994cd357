/*
 * Opens the message center SQLite database, msg_center.db, and creates one table holding the
 * sender name and user, recipient, type, title, code, content, creation time, read flag, message
 * id and unfinished-task text, all as TEXT. The table is keyed by an autoincrement integer. A
 * lazily built static instance shares the helper, and closeDB closes the database and clears that
 * instance.
 */
package com.pelsatra.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgCenterDbhelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	/**
	 * Every column except the key is TEXT, so times and read flags are stored as strings; the
	 * integer idmum key gets a new, increasing value for each inserted row.
	 */
	private static final String MSGCENTER_TABLE_CREATE =
			"CREATE TABLE  " + MsgCenterDbhelper.MSGCENTER + " ( " +
					MsgCenterDbhelper.FROMNAME + " TEXT, " +
					MsgCenterDbhelper.FROM + " TEXT, " +
					MsgCenterDbhelper.TOA + " TEXT, " +
					MsgCenterDbhelper.TYPE + " TEXT, " +
					MsgCenterDbhelper.TITLE + " TEXT, " +
					MsgCenterDbhelper.CODE + " TEXT, " +
					MsgCenterDbhelper.IDNUM + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					MsgCenterDbhelper.CONTENT + " TEXT, " +
					MsgCenterDbhelper.CREATETIME + " TEXT, " +
					MsgCenterDbhelper.ISREAD + " TEXT, " +
					MsgCenterDbhelper.MSGID + " TEXT, "+
					MsgCenterDbhelper.OVERTASKEXT + " TEXT);";

	private static MsgCenterDbhelper instance;

	private MsgCenterDbhelper(Context context) {
		super(context, MSG_CENTER, null, DATABASE_VERSION);
	}

	public static MsgCenterDbhelper getInstance(Context context) {
		if (instance == null) {
			// Built from the application context so that the static reference outlives no
			// activity.
			instance = new MsgCenterDbhelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MSGCENTER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes this helper's database and resets the singleton if it is this helper; failures are
	 * printed only.
	 */
	public void closeDB() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The instance is reset only if it is this helper; the next getInstance then builds a new
		// helper over the same file.
		if (instance == this) {
			instance = null;
		}
	}

	/*
 *消息中心列表
 */
	public static final String MSG_CENTER = "msg_center.db"; // 数据库名字
	/**
	 * message center table name
	 */
	public static final String MSGCENTER = "msgcenter";
	/**
	 * 消息来源姓名
	 */
	public static final String FROMNAME = "from_name";
	/**
	 * 消息来源用户
	 */
	public static final String FROM = "fromto";
	/**
	 * 消息接收人
	 */
	public static final String TOA = "toa";
	/**
	 * 消息类型
	 */
	public static final String TYPE = "type";
	/**
	 * 消息标题
	 */
	public static final String TITLE = "title";
	/**
	 * 消息代码
	 */
	public static final String CODE = "code";
	/**
	 * 序号
	 */
	public static final String IDNUM = "idmum";
	/**
	 * 消息内容
	 */
	public static final String CONTENT = "content";
	/**
	 * 创建时间
	 */
	public static final String CREATETIME = "creatime";
	/**
	 * 是否为已读消息
	 */
	public static final String ISREAD = "isread";
	/**
	 * 消息id
	 */
	public static final String MSGID = "msgid";
	/**
	 * 未完成的任务
	 */
	public static final String OVERTASKEXT = "overtask";



}
