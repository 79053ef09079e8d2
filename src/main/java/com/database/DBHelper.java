/*
 * Keeps the ringtone catalogue in one SQLite table and reads it back as RingtoneDetails lists.
 * Rows go in through insert, one per ringtone. Reads return the sorted distinct categories for the
 * navigation drawer, the first category, and the ringtones of one category. Each ringtone is
 * marked as downloaded when a matching file exists on external storage. A version change drops and
 * recreates the table, so the catalogue has to be inserted again afterwards.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.Utility.AppConst;
import com.Utility.Utils;
import com.pojo.RingtoneDetails;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	// Database Name
	public static final String DATABASE_NAME = "RingtoneList.db";

	// Database Version
	public static final int DATABASE_VERSION = 2;

	// Table Name
	public static final String TABLE_NAME = "TableRingtoneList";

	// Column Names

	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_CATEGORY = "Category";
	public static final String COLUMN_RINGTONE_TITLE = "RingtoneTitle";
	public static final String COLUMN_SIZE = "Size";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_RAW_FILE_NAME = "RawFileName";

	public DBHelper(Context context) {
		// SQLiteOpenHelper calls onCreate on the first open and onUpgrade when the stored version
		// is lower than DATABASE_VERSION.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is an integer primary key, so SQLite fills it in when insert leaves it out; every
		// other column, size included, is text.
		db.execSQL("create table " + TABLE_NAME + " (" + COLUMN_ID
				+ " integer primary key, " + COLUMN_CATEGORY + " text, "
				+ COLUMN_RINGTONE_TITLE + " text, " + COLUMN_SIZE + " text, "
				+ COLUMN_TYPE + " text, " + COLUMN_RAW_FILE_NAME + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost on upgrade, and the table is rebuilt empty with the current
		// columns.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public boolean deleteTable(String tableName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes all rows but keeps the table; the result is false when the
		// table was already empty.
		return db.delete(tableName, null, null) > 0;
	}

	// The first argument is not stored; the ID column is assigned by the database
	public boolean insert(String ID, String Category, String RingtoneTitle, String Size,
			String Type, String RawFileName) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLUMN_CATEGORY, Category);
		contentValues.put(COLUMN_RINGTONE_TITLE, RingtoneTitle);
		contentValues.put(COLUMN_SIZE, Size);
		contentValues.put(COLUMN_TYPE, Type);
		contentValues.put(COLUMN_RAW_FILE_NAME, RawFileName);

		// The row id, or -1, that db.insert returns is not passed on, so the caller gets true in
		// every case.
		db.insert(TABLE_NAME, null, contentValues);

		return true;
	}

	public Cursor getData(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// SQLite matches column names without regard to case, so id finds the ID column; the
		// caller owns the returned cursor and must close it.
		return db.rawQuery("select * from " + TABLE_NAME + " where id="
				+ id, null);
	}

	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}

	public boolean updateContact(Integer id, String name, String phone,
			String email, String street, String place) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("phone", phone);
		contentValues.put("email", email);
		contentValues.put("street", street);
		contentValues.put("place", place);
		db.update("contacts", contentValues, "id = ? ",
				new String[] { Integer.toString(id) });
		return true;
	}

	public Integer deleteContact(Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("contacts", "id = ? ",
				new String[] { Integer.toString(id) });
	}

	public ArrayList<String> getAllCotacts() {
		ArrayList<String> array_list = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from contacts", null);
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			array_list.add(res.getString(res.getColumnIndex(COLUMN_CATEGORY)));
			res.moveToNext();
		}
		return array_list;
	}

	public ArrayList<RingtoneDetails> getNavDrawerItems() {
		ArrayList<RingtoneDetails> array_list = new ArrayList<RingtoneDetails>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Each distinct category becomes a RingtoneDetails with only its category set, in
		// ascending order; an empty table gives an empty list.
		Cursor res = db.rawQuery("select distinct " + COLUMN_CATEGORY
				+ " from " + TABLE_NAME + " ORDER BY " + COLUMN_CATEGORY
				+ " ASC", null);
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			RingtoneDetails details = new RingtoneDetails();
			details.setCategory(res.getString(res.getColumnIndex(COLUMN_CATEGORY)));
			array_list.add(details);
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	public ArrayList<RingtoneDetails> getRingtoneListItems(String category) {
		ArrayList<RingtoneDetails> array_list = new ArrayList<RingtoneDetails>();

		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "select * from " + TABLE_NAME + " where "
				+ COLUMN_CATEGORY + " = ? ORDER BY "
				+ COLUMN_ID + " ASC";

		// The category is bound as a parameter rather than joined into the SQL; a null category
		// becomes the text "null" through String.valueOf.
		Cursor res = db.rawQuery(selectQuery,
				new String[] { String.valueOf(category) });
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			RingtoneDetails details = new RingtoneDetails();
			details.setId(res.getInt(res.getColumnIndex(COLUMN_ID)));
			details.setCategory(res.getString(res.getColumnIndex(COLUMN_CATEGORY)));
			details.setRingtoneTitle(res.getString(res.getColumnIndex(COLUMN_RINGTONE_TITLE)));
			details.setSize(res.getString(res.getColumnIndex(COLUMN_SIZE)));
			details.setType(res.getString(res.getColumnIndex(COLUMN_TYPE)));
			details.setRawfileName(res.getString(res.getColumnIndex(COLUMN_RAW_FILE_NAME)));
			// The file name is the row ID followed by what Utils.getExt returns for the raw file
			// name, inside the app folder on external storage; for ID 7 the name starts with 7,
			// not with the title.
			File f = new File(
					Environment.getExternalStorageDirectory().getPath() + "/"
							+ AppConst.FOLDER_NAME + "/"
							+ res.getString(res.getColumnIndex(COLUMN_ID))
							+ Utils.getExt(res.getString(res
									.getColumnIndex(COLUMN_RAW_FILE_NAME))));
			// Played is false in both branches, so a freshly loaded list has nothing marked as
			// played.
			if (f.exists()) {
				details.setDownloaded(true);
				details.setPlayed(false);
			} else {
				details.setDownloaded(false);
				details.setPlayed(false);
			}
			array_list.add(details);
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	public String getFirstCategory() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Uses the same sorted distinct query as getNavDrawerItems, so the result matches the
		// first drawer entry.
		Cursor res = db.rawQuery("select distinct " + COLUMN_CATEGORY
				+ " from " + TABLE_NAME + " ORDER BY " + COLUMN_CATEGORY
				+ " ASC", null);
		// An empty table gives an empty string rather than null, and the cursor is closed on both
		// paths.
		if (res.moveToFirst()) {
			String category = res.getString(res.getColumnIndex(COLUMN_CATEGORY));
			res.close();
			return category;
		} else {
			res.close();
			return "";
		}
	}

}
