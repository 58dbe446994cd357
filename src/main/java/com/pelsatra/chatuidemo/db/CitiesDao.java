/*
 * Stores City entities in the City table of the CitiesDbOpenHelper database and reads them back,
 * either all rows or the rows whose name or pinyin contains a search text. Each method takes a
 * database from the helper, acts only if it reports open, and then calls closeDB, which closes it
 * and clears the helper's singleton. saveCityList replaces the whole table content, while saveCity
 * and deleteCity change one row keyed on _id.
 */
package com.pelsatra.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsatra.app.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CitiesDao {
	/**
	 * Fetched once in the constructor and reused by every method, even after closeDB has cleared
	 * the singleton; SQLiteOpenHelper reopens its database on the next get call.
	 */
	private CitiesDbOpenHelper dbHelper;

	public CitiesDao(Context context) {
		dbHelper = CitiesDbOpenHelper.getInstance(context);
	}

	/**
	 * save city list
	 * 
	 * @param citylist
	 */
	public void saveCityList(List<City> citylist) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The table is emptied first so that it ends up holding exactly the given list; an
			// empty list leaves the table empty.
			db.delete(CitiesDbOpenHelper.DB_TABLE_CITY, null, null);
			for (City city : citylist) {
				ContentValues values = new ContentValues();
				// Fields left null (and an id of 0) are omitted from the values and stored as NULL.
				if (city.getId() != 0)
					values.put(CitiesDbOpenHelper.CITYNUM, city.getId());
				if (city.getCname() != null)
					values.put(CitiesDbOpenHelper.CITYNAME, city.getCname());
				if (city.getPinyi() != null)
					values.put(CitiesDbOpenHelper.CITYPINYI, city.getPinyi());
				if (city.getCcode() != null)
					values.put(CitiesDbOpenHelper.CITYCODE, city.getCcode());
				// A duplicate _id in the list makes this insert fail; SQLiteDatabase.insert then
				// returns -1 and the loop goes on, so the first city with that id is the one kept.
				db.insert(CitiesDbOpenHelper.DB_TABLE_CITY, null, values);
			}
			dbHelper.closeDB();
		}

	}

	/**
	 * get city list
	 * 
	 * @return
	 */
	public ArrayList<City> getCityList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<City> cities = new ArrayList<City>();
		// If the database does not report open, the method returns an empty list.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + CitiesDbOpenHelper.DB_TABLE_CITY, null);
			while (cursor.moveToNext()) {
				int citynum = cursor.getInt(cursor.getColumnIndex(CitiesDbOpenHelper.CITYNUM));
				String cityname = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYNAME));
				String citypinyi = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYPINYI));
				String ccode = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYCODE));

				City city = new City(citynum, cityname, citypinyi,ccode);
				cities.add(city);
			}
			cursor.close();
			dbHelper.closeDB();
		}
		return cities;
	}
	
	/**
	 * get city list by search
	 * 
	 * @return
	 */
	public ArrayList<City> getCityList(String search) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<City> cities = new ArrayList<City>();
		if (db.isOpen()) {
			// The search text is wrapped in % on both ends and bound to both placeholders, so it
			// matches anywhere in the name or the pinyin: bei becomes %bei%. An empty search
			// becomes %%, which matches every row where either column is non-null.
			Cursor cursor = db.rawQuery("select * from " + CitiesDbOpenHelper.DB_TABLE_CITY+ " where "+CitiesDbOpenHelper.CITYNAME+ " like ? or "+CitiesDbOpenHelper.CITYPINYI+ " like ?", new String[] { "%" + search + "%", "%" + search + "%" });
			while (cursor.moveToNext()) {
				int citynum = cursor.getInt(cursor.getColumnIndex(CitiesDbOpenHelper.CITYNUM));
				String cityname = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYNAME));
				String citypinyi = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYPINYI));
				String ccode = cursor.getString(cursor
						.getColumnIndex(CitiesDbOpenHelper.CITYCODE));

				City city = new City(citynum, cityname, citypinyi,ccode);
				cities.add(city);
			}
			cursor.close();
			dbHelper.closeDB();
		}
		return cities;
	}

	/**
	 * delete city
	 * 
	 * @param citynum
	 */
	public void deleteCity(int citynum) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The id is bound as a string; if no row has it, nothing is deleted.
			db.delete(CitiesDbOpenHelper.DB_TABLE_CITY, CitiesDbOpenHelper.CITYNUM + " = ?",
					new String[] { String.valueOf(citynum) });
			dbHelper.closeDB();
		}
	}

	/**
	 * save one city
	 * 
	 * @param city
	 */
	public void saveCity(City city) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// replace keyed on _id overwrites any row with the same id.
		values.put(CitiesDbOpenHelper.CITYNUM, city.getId());
		if (city.getCname() != null)
			values.put(CitiesDbOpenHelper.CITYNAME, city.getCname());
		if (city.getPinyi() != null)
			values.put(CitiesDbOpenHelper.CITYPINYI, city.getPinyi());
		if (city.getCcode() != null)
			values.put(CitiesDbOpenHelper.CITYCODE, city.getCcode());
		
		if (db.isOpen()) {
			db.replace(CitiesDbOpenHelper.DB_TABLE_CITY, null, values);
			dbHelper.closeDB();
		}
	}
}
