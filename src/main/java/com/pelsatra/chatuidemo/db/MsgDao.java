/*
 * Stores and reads message-center records in the SQLite table "msgcenter", using a database handle
 * taken from MsgCenterDbhelper. The two save methods first look up an existing row through
 * queryMessage, which closes the database when it finishes. They then hand the match to
 * updateOrReplace, which reopens a writable handle and either updates that row or inserts a new
 * one. The read methods map rows onto MsgCenterBean, and the mark-read methods set isread to "2".
 * Each public method opens the database itself and closes it through closeDB or db.close before
 * returning.
 */
package com.pelsatra.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.app.util.Utils;

import java.util.ArrayList;

/**
 * 消息中心dao
 * 
 */
public class MsgDao {
	/**
	 * Set once in the constructor from MsgCenterDbhelper.getInstance; every method gets its
	 * SQLiteDatabase from this helper.
	 */
	private MsgCenterDbhelper dbHelper;

	public MsgDao(Context context) {
		dbHelper = MsgCenterDbhelper.getInstance(context);
	}

	/**
	 * 按idmum保存消息，已存在则更新
	 */
	public void saveMessageList(MsgCenterBean msgbean) {
		// Looks up by idmum only: msgid is passed as null, so queryMessage falls through to the
		// idmum branch unless the id is -1, in which case it queries an empty msgid and matches
		// nothing.
		MsgCenterBean selectBean = queryMessage(null, msgbean.getId());

		// An updateBy of 1 makes updateOrReplace match an existing row on idmum.
		updateOrReplace(msgbean, selectBean, 1);
	}

	/**
	 * 按msgid保存消息，已存在则更新
	 * 
	 * @param msgbean
	 */
	public void saveMessageListByID(MsgCenterBean msgbean) {
		// Passing -1 as rowId keeps queryMessage on the msgid column, even when msgid is empty.
		MsgCenterBean selectBean = queryMessage(msgbean.getMsgid(), -1);
		
		// An updateBy of 0 makes updateOrReplace match an existing row on msgid instead of idmum.
		updateOrReplace(msgbean, selectBean, 0);
	}

	/**
	 * Builds ContentValues only from non-null fields, so an update leaves stored columns alone
	 * when the bean's field is null. from_name and overtask are skipped even when they are empty
	 * strings. selectBean only decides between update and insert; its contents are never read.
	 */
	private void updateOrReplace(MsgCenterBean msgbean,
			MsgCenterBean selectBean, int updateBy) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(msgbean.getFromName())) {
					values.put("from_name", msgbean.getFromName());
				}
				if (msgbean.getFrom() != null)
					values.put("fromto", msgbean.getFrom());
				if (msgbean.getTo() != null)
					values.put("toa", msgbean.getTo());
				if (msgbean.getType() != null)
					values.put("type", msgbean.getType());
				if (msgbean.getTitle() != null)
					values.put("title", msgbean.getTitle());
				if (msgbean.getCode() != null)
					values.put("code", msgbean.getCode());
				if (msgbean.getContent() != null)
					values.put("content", msgbean.getContent());
				if (msgbean.getCreateTime() != null)
					values.put("creatime", msgbean.getCreateTime());
				if (msgbean.getIsread() != null)
					values.put("isread", msgbean.getIsread());

				if (!TextUtils.isEmpty(msgbean.getOverTakInfo())) {
					values.put("overtask", msgbean.getOverTakInfo());
				}

				// Put unconditionally, so a bean with a null msgid writes NULL into that column.
				values.put("msgid", msgbean.getMsgid());
				if (selectBean != null) {
					String where = "idmum =? ";
					// Example: with updateBy 1 and a bean id of 42, the update runs with "idmum =?
					// " and the argument "42".
					String[] wherevalues = { String.valueOf(msgbean.getId()) };

					if (updateBy == 0) {
						where = "msgid =? ";
						wherevalues = new String[] { String.valueOf(msgbean
								.getMsgid()) };
					}

					db.update("msgcenter", values,
							where, wherevalues);
					Utils.log("update");
				} else {
					// With no matching row, replace inserts the values. If they break a unique or
					// primary-key constraint, SQLite deletes the conflicting row before inserting.
					db.replace("msgcenter", null, values);
					Utils.log("replace");
				}
			}
		} catch (Exception e) {
			// The failure is only logged, so callers cannot tell that the save did not happen.
			Utils.log("save data exception");
		} finally {
			dbHelper.closeDB();
		}
	}

	/**
	 * 查询消息列表
	 */
	public ArrayList<MsgCenterBean> queryMessageList(String msgFrom) {
		// Returns an empty list rather than null when the database is not open.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<MsgCenterBean> messages = new ArrayList<MsgCenterBean>();

		if (db.isOpen()) {
			String[] wherevalues = new String[2];
			wherevalues[0] = msgFrom;
			wherevalues[1] = msgFrom;

		// Matches rows where msgFrom is either the sender or the recipient. Rows are ordered
		// newest first by the stored creatime value.
		Cursor cursor = db
							.rawQuery(
									"select * from msgcenter where fromto = ? or toa=? order by creatime desc",
									wherevalues);

			while (cursor.moveToNext()) {

				String msgid = cursor.getString(cursor
						.getColumnIndex("msgid"));
				String fromName = cursor.getString(cursor
						.getColumnIndex("from_name"));
				String from = cursor.getString(cursor
						.getColumnIndex("fromto"));
				String to = cursor.getString(cursor
						.getColumnIndex("toa"));
				String type = cursor.getString(cursor
						.getColumnIndex("type"));

				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String code = cursor.getString(cursor
						.getColumnIndex("code"));
				int id = cursor.getInt(cursor
						.getColumnIndex("idmum"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String createtime = cursor.getString(cursor
						.getColumnIndex("creatime"));

				String isread = cursor.getString(cursor
						.getColumnIndex("isread"));

				String overTaskInfo = cursor.getString(cursor
						.getColumnIndex("overtask"));

				// This constructor takes fromName first; cursorToBean uses an overload without
				// it, so beans read there have no from_name.
				MsgCenterBean centerBean = new MsgCenterBean(fromName, from,
						msgid, to, type, title, code, id, content, createtime,
						isread);
				centerBean.setOverTakInfo(overTaskInfo);

				messages.add(centerBean);

			}
			cursor.close();
			dbHelper.closeDB();
		}

		return messages;
	}

	/**
	 * Counts rows addressed to fromName (matched on toa) whose isread is still "1". Rows set to
	 * "2" by updateUnreadCount or refreshMsgUnread are not counted.
	 */
	public int getMessageSize(String fromName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] wherevalues = new String[2];
		wherevalues[0] = "1";
		wherevalues[1] = fromName;
		
		if (db.isOpen()) {
			int count = 0;
			String sql = "select count(*) from msgcenter where isread = ?  and toa = ?";
			Cursor c = db.rawQuery(sql, wherevalues);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
				c.close();
			}
			dbHelper.closeDB();
			return count;
		}
		// Reached only when the database is not open.
		return 0;
	}

	/**
	 * 查询消息：msgid为空且rowId不为-1时按idmum查询，否则按msgid查询
	 * 
	 * @return MsgCenterBean
	 */
	public MsgCenterBean queryMessage(String msgid,int rowId) {
		MsgCenterBean bean = null;
		// The lookup runs on a writable handle, and the handle is closed before returning, so
		// updateOrReplace must open its own.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String where = "msgid =? ";
		// With msgid null and rowId -1 the argument is empty, which matches no row.
		String[] wherevalues = { msgid == null ? "" : msgid };
		
		// idmum is used only when msgid is null or empty and rowId is not -1; otherwise msgid wins
		// even if rowId is set.
		if (TextUtils.isEmpty(msgid) && -1 != rowId) {
			where = "idmum =? ";
			wherevalues = new String[] { String.valueOf(rowId) };
		}
		
		Cursor cursor = db
				.query("msgcenter", null, where,
						wherevalues, null, null, null);
		if (cursor != null) {
			// Returns null when no row matches. When several rows match, it returns the last one
			// read.
			bean = cursorToBean(cursor);
			dbHelper.closeDB();
		}

		return bean;
	}

	/**
	 * 按code将消息标记为已读
	 */
	public void updateUnreadCount(String taskId) {
		// Matches on the code column, so every row sharing that code is marked with isread "2".
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			String where = "code =? ";
			String[] wherevalues = { taskId };
			ContentValues values = new ContentValues();
			values.put("isread", "2");

			db.update("msgcenter", values, where,
					wherevalues);
		}

		dbHelper.closeDB();
	}

	/**
	 * 将消息标记为已读，tag为0时按idmum，否则按msgid
	 */
	public void refreshMsgUnread(int tag,int id) {
		// The id is sent as a string for both branches. For example, tag 1 and id 7 match rows
		// whose msgid is "7".
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			try {
				String where;
				if (tag==0) {
					where = "idmum = ? ";
				}else {
					where = "msgid = ? ";
				}
				
				ContentValues values = new ContentValues();

				values.put("isread", "2");

				db.update("msgcenter", values, where,
								new String[] { String.valueOf(id) });
			} catch (Exception e) {
				Utils.log("update unread msgnum exception");
			} finally {
				// Closes the SQLiteDatabase directly rather than going through dbHelper.closeDB.
				db.close();
			}
		}

	}
	
	/**
	 * Removes every row whose msgid equals the argument. Exceptions are only logged.
	 */
	public void delete(String msgid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db.isOpen()) {
			try {
				String where = "msgid = ? ";
				

				db.delete("msgcenter", where,
								new String[] { msgid });
			} catch (Exception e) {
				Utils.log("update unread msgnum exception");
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Walks all remaining cursor rows, replacing the bean on each pass, so only the final row is
	 * kept. A cursor with no rows yields null.
	 */
	private MsgCenterBean cursorToBean(Cursor cursor) {
		MsgCenterBean centerBean = null;
		while (cursor.moveToNext()) {
			String msgid = cursor.getString(cursor
					.getColumnIndex("msgid"));
			String from = cursor.getString(cursor
					.getColumnIndex("fromto"));
			String to = cursor.getString(cursor
					.getColumnIndex("toa"));
			String type = cursor.getString(cursor
					.getColumnIndex("type"));

			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String code = cursor.getString(cursor
					.getColumnIndex("code"));
			int id = cursor.getInt(cursor
					.getColumnIndex("idmum"));
			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			String createtime = cursor.getString(cursor
					.getColumnIndex("creatime"));

			String isread = cursor.getString(cursor
					.getColumnIndex("isread"));

			String overTaskInfo = cursor.getString(cursor
					.getColumnIndex("overtask"));

			centerBean = new MsgCenterBean(from, msgid, to, type, title, code,
					id, content, createtime, isread);
			centerBean.setOverTakInfo(overTaskInfo);

		}
		return centerBean;
	}
}
