/*
 * Persists ExtsBean records in the exts table of the ExtsDBHelper database and reads them back,
 * either every row or only the rows with one uuid. Each call takes a database from the helper,
 * acts only if it is open, and then calls closeDB, which closes it and drops the helper singleton.
 * Rows are mapped to bean fields by column name, and the eid column is carried in the bean's id.
 */
package com.pelsatra.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsatra.app.entity.ExtsBean;

import java.util.ArrayList;

public class ExtsDao {
	/**
	 * Kept from construction and reused by every call; the helper reopens its database after
	 * closeDB.
	 */
	private ExtsDBHelper dbHelper;

	public ExtsDao(Context context) {
		dbHelper = ExtsDBHelper.getInstance(context);
	}

	/**
	 * get ext list
	 * 
	 *
	 */
	public ArrayList<ExtsBean> getExtsList() {
		// Loads every exts row.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<ExtsBean> extsList = new ArrayList<ExtsBean>();
		if (db.isOpen()) {
			// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
			Cursor cursor = db.rawQuery("select * from " + ExtsDBHelper.TABLE_NAME_E, null);
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex(ExtsDBHelper.TYPE));
				String code = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CODE));
				String title = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.TITLE));
				String eid = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.EID));
				String content = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CONTENT));
				String createtime = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CREATETIME));
				String uuid = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.UUID));
				String isread = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.ISREAD));

				ExtsBean exts = new ExtsBean();
				exts.setType(type);
				exts.setCode(code);
				exts.setTitle(title);
				// The eid column is stored in the bean's id, the same pairing that saveExts uses
				// when it writes.
				exts.setId(eid);
				exts.setContent(content);
				exts.setCreateTime(createtime);
				exts.setUuid(uuid);
				exts.setIsread(isread);


				extsList.add(exts);
			}
			cursor.close();
			dbHelper.closeDB();
		}
		return extsList;
	}
	
	/**
	 * get ext list by uuid
	 * 
	 *
	 */
	public ArrayList<ExtsBean> getExtsList(String u_uid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<ExtsBean> extsList = new ArrayList<ExtsBean>();
		if (db.isOpen()) {
			// String.valueOf turns a null uuid into the text null, so the query then matches only
			// rows whose uuid is that literal text.
			Cursor cursor = db.rawQuery("select * from " + ExtsDBHelper.TABLE_NAME_E+ " where "+ExtsDBHelper.UUID+ " = ?", new String[] { String.valueOf(u_uid) });
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex(ExtsDBHelper.TYPE));
				String code = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CODE));
				String title = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.TITLE));
				String eid = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.EID));
				String content = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CONTENT));
				String createtime = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.CREATETIME));
				String uuid = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.UUID));
				String isread = cursor.getString(cursor
						.getColumnIndex(ExtsDBHelper.ISREAD));

				ExtsBean exts = new ExtsBean();
				exts.setType(type);
				exts.setCode(code);
				exts.setTitle(title);
				exts.setId(eid);
				exts.setContent(content);
				exts.setCreateTime(createtime);
				exts.setUuid(uuid);
				exts.setIsread(isread);


				extsList.add(exts);
			}
			cursor.close();
			dbHelper.closeDB();
		}
		return extsList;
	}

	/**
	 * replace is keyed on the uuid primary key: a row with the same uuid is deleted and a new one
	 * is inserted. Bean fields left null are therefore stored as NULL rather than kept from the
	 * old row. For example, saving a bean with uuid a and only isread set leaves the a row with
	 * every other column NULL.
	 */
	public void saveExts(ExtsBean extsBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		if (extsBean.getType() != null)
			values.put(ExtsDBHelper.TYPE, extsBean.getType());
		if (extsBean.getCode() != null)
			values.put(ExtsDBHelper.CODE, extsBean.getCode());
		if (extsBean.getId() != null)
			values.put(ExtsDBHelper.EID, extsBean.getId());
		if (extsBean.getTitle() != null)
			values.put(ExtsDBHelper.TITLE, extsBean.getTitle());
		if (extsBean.getContent() != null)
			values.put(ExtsDBHelper.CONTENT, extsBean.getContent());
		if (extsBean.getCreateTime() != null)
			values.put(ExtsDBHelper.CREATETIME, extsBean.getCreateTime());
		// With no uuid, the key column is left NULL; a non-integer SQLite primary key accepts NULL
		// and NULLs never conflict, so each such save adds a new row.
		if (extsBean.getUuid() != null)
			values.put(ExtsDBHelper.UUID, extsBean.getUuid());
		if (extsBean.getIsread() != null)
			values.put(ExtsDBHelper.ISREAD, extsBean.getIsread());

		
		
		// The values are built before this check, so when the database is not open nothing is
		// written.
		if (db.isOpen()) {
			db.replace(ExtsDBHelper.TABLE_NAME_E, null, values);
			dbHelper.closeDB();
		}
	}
}
