/*
 * Saves, loads and deletes message bodies (uuid, message text and type) in the MsgBodiesDBHelper
 * table, grouped by uuid. Each call uses the helper's database only if it is open and finishes
 * with closeDB, which closes it and clears the helper singleton. Many bodies can share one uuid
 * because rows are keyed by an autoincrement _id.
 */
package com.pelsatra.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsatra.app.entity.BodiesBean;

import java.util.ArrayList;
import java.util.List;

public class MsgBodDao {
	private MsgBodiesDBHelper dbHelper;

	public MsgBodDao(Context context) {
		dbHelper = MsgBodiesDBHelper.getInstance(context);
	}

	/**
	 * save message body list
	 * 
	 * @param bodiesList
	 */
	public void saveBodiesList(List<BodiesBean> bodiesList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The values never include _id, so replace finds no key conflict and each body becomes
			// a new row; saving the same list twice doubles the rows for its uuid.
			for (BodiesBean bodiesBean : bodiesList) {
				ContentValues values = new ContentValues();
				if (bodiesBean.getUuid() != null)
					values.put(MsgBodiesDBHelper.U_UID, bodiesBean.getUuid());
				if (bodiesBean.getMsg() != null)
					values.put(MsgBodiesDBHelper.MSG, bodiesBean.getMsg());
				if (bodiesBean.getType() != null)
					values.put(MsgBodiesDBHelper.TYPE, bodiesBean.getType());
				db.replace(MsgBodiesDBHelper.DB_TABLE_NAME, null, values);
			}
			dbHelper.closeDB();
		}

	}

	/**
	 * get message bodies by uuid
	 * 
	 *
	 */
	public ArrayList<BodiesBean> getBodiesList(String uuid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<BodiesBean> bodies = new ArrayList<BodiesBean>();
		if (db.isOpen()) {
			// Returns every body stored under that uuid in no set order, or an empty list if the
			// database is not open.
			Cursor cursor = db.rawQuery("select * from " + MsgBodiesDBHelper.DB_TABLE_NAME + " where "+MsgBodiesDBHelper.U_UID+" = ?", new String[] { String.valueOf(uuid) });
			while (cursor.moveToNext()) {
				String uid = cursor.getString(cursor.getColumnIndex(MsgBodiesDBHelper.U_UID));
				String msg = cursor.getString(cursor
						.getColumnIndex(MsgBodiesDBHelper.MSG));
				String type = cursor.getString(cursor
						.getColumnIndex(MsgBodiesDBHelper.TYPE));
				
				BodiesBean body = new BodiesBean();
				body.setUuid(uid);
				body.setMsg(msg);
				body.setType(type);

				bodies.add(body);
			}
			cursor.close();
			dbHelper.closeDB();
		}
		return bodies;
	}

	/**
	 * delete message bodies by uuid
	 * 
	 * @param uuid
	 */
	public void deleteBodies(String uuid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every body row with that uuid in one statement.
			db.delete(MsgBodiesDBHelper.DB_TABLE_NAME, MsgBodiesDBHelper.U_UID + " = ?",
					new String[] { uuid });
			dbHelper.closeDB();
		}
	}
}
