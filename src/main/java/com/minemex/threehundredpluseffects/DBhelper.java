/*
 * Stores and loads promo entries in one SQLite table, where each row holds two images as blobs
 * plus five text fields. A private SQLiteOpenHelper creates the table on first use and drops and
 * rebuilds it on a version change. Callers must call open() before insertEmpDetails,
 * retriveEmpDetails or Reset, because each of them uses the handle open() stores in mDb, and they
 * call close() when done. Utility turns bitmaps into bytes on insert and back into bitmaps on
 * read.
 */
package com.minemex.threehundredpluseffects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class DBhelper {
	private static final String DATABASE_NAME = "EmployessDB.db";
	private static final String EMPLOYEES_TABLE = "Employees";
	private static final int DATABASE_VERSION = 1;

	public static final String EMP_ID = "id";
	public static final String EMP_PHOTO = "photo";
	public static final String EMP_NAME = "name";
	/**
	 * Several column strings differ from their constant names; the create, insert and query code
	 * all go through the constants, so a rename only needs changing here.
	 */
	public static final String EMP_DESC = "age";
	public static final String EMP_LINK = "dec";
	public static final String EMP_BG = "bg";
	public static final String EMP_INSTALL = "bec";
	public static final String EMP_SIZE = "size";

	/**
	 * The name column is unique, so a second insert with the same name fails;
	 * SQLiteDatabase.insert reports that by returning -1, not by throwing.
	 */
	private static final String CREATE_EMPLOYEES_TABLE = "create table "
			+ EMPLOYEES_TABLE + " (" + EMP_ID
			+ " integer primary key autoincrement, " + EMP_PHOTO
			+ " blob not null, " + EMP_NAME + " text not null unique, "
			+ EMP_DESC + " text not null, " + EMP_LINK + " text not null, "
			+ EMP_INSTALL + " text not null, " + EMP_SIZE + " text not null, "
			+ EMP_BG + " blob not null);";

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_EMPLOYEES_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards every row; Reset uses this same path to empty the table.
			db.execSQL("DROP TABLE IF EXISTS " + EMPLOYEES_TABLE);
			onCreate(db);
		}
	}

	public DBhelper(Context ctx) {
		this.mCtx = ctx;
		mDbHelper = new DatabaseHelper(mCtx);
	}

	public void Reset() {
		// Runs through onUpgrade to drop and recreate the table, so open() must have set mDb
		// first.
		mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
	}

	public DBhelper open() throws SQLException {
		// On the first call for a new database file this runs DatabaseHelper.onCreate, which
		// builds the table.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void insertEmpDetails(Employee emp) {
		ContentValues cv = new ContentValues();
		cv.put(EMP_PHOTO, Utility.getBytes(emp.getBitmap()));
		cv.put(EMP_NAME, emp.getName());
		cv.put(EMP_DESC, emp.getDesc());
		cv.put(EMP_LINK, emp.getLINK());
		cv.put(EMP_INSTALL, emp.getInstall());
		cv.put(EMP_SIZE, emp.getSize());
		cv.put(EMP_BG, Utility.getBytes(emp.getBg1()));

		// The row id from insert is not checked, so a row rejected for a duplicate name is simply
		// not stored.
		mDb.insert(EMPLOYEES_TABLE, null, cv);
	}

	public Vector<Employee> retriveEmpDetails() throws SQLException {

		// A distinct query with no selection returns every row; because names are unique no two
		// rows are identical, so none are merged.
		Cursor cur = mDb.query(true, EMPLOYEES_TABLE, new String[] {
				EMP_PHOTO, EMP_NAME, EMP_DESC, EMP_LINK,EMP_INSTALL, EMP_BG, EMP_SIZE }, null, null, null, null,
				null, null);
		Vector<Employee> employees = new Vector<Employee>();

		byte[] photo = null, bg = null;
		String name = null, desc = null, LINK = null, size = null, install = null;

		// Column indexes are looked up by name, so the order of the projection array above does
		// not matter.
		while (cur.moveToNext()) {
			photo = cur.getBlob(cur.getColumnIndex(EMP_PHOTO));
			bg = cur.getBlob(cur.getColumnIndex(EMP_BG));
			name = cur.getString(cur.getColumnIndex(EMP_NAME));
			desc = cur.getString(cur.getColumnIndex(EMP_DESC));
			LINK = cur.getString(cur.getColumnIndex(EMP_LINK));
			install = cur.getString(cur.getColumnIndex(EMP_INSTALL));
			size = cur.getString(cur.getColumnIndex(EMP_SIZE));
			employees.add(new Employee(Utility.getPhoto(photo), Utility
					.getPhoto(bg), name, desc, LINK,install, size));

		}
		cur.close();
		return employees;
	}
}
