/*
 * Answers lookups in a four-level code table (id1 to id4), where a row whose lower ids are all
 * zeros ('00', '000', '0000') names one level. Each query first calls prepareDatabase: it removes
 * any copy under databases, keeps the files-directory copy if its user version equals version, and
 * otherwise copies the asset over it and stamps the version. getReadableDatabase then opens that
 * file read-only. lookupByCode walks up from a full code to its ancestors, and listChildren lists
 * the level below a given prefix. Failing to open the file yields empty results.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves lookups from a prebuilt SQLite file copied out of the assets into the app's files
 * directory, not the helper's usual databases directory, so onCreate and onUpgrade have nothing to
 * do. The version is static, so the latest constructor call sets it for every instance.
 */
public final class IndustryDatabaseHelper extends SQLiteOpenHelper {
	private Activity activity = null;
	private static String databaseName = "industry";
	private static String assetName = "industry.db";
	private static int version = 0;

	private SQLiteDatabase database = null;

	public IndustryDatabaseHelper(Activity activity_, int version_) {
		super(activity_, databaseName, null, version_);
		activity = activity_;
		version = version_;
	}

	/**
	 * Returns false when the file cannot be opened, for example when it has not been copied yet.
	 * On a version mismatch, such as a file at 3 with a helper at 4, it deletes the file and
	 * returns false, so the caller recopies it.
	 */
	public boolean isDatabaseUpToDate() {
		SQLiteDatabase db = null;
		String path = "";

		try {
			File dbFile = activity.getFileStreamPath(databaseName);
			path = dbFile.getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (db == null) {
			return false;
		}

		int dbVersion = db.getVersion();
		db.close();

		if (dbVersion != version) {
			new File(path).delete(); 
			return false;
		}

		return true;
	}

	public String[] lookupByCode(String code) {
		// Slots 0 to 2 hold the names of the top, second and third levels, slot 3 holds the code's
		// own name, and slots 4 to 6 hold its id1 to id3. Slots whose row is not found stay empty
		// strings.
		String cols[] = new String[] {"", "", "", "", "", "", ""};

		SQLiteDatabase db;
		try {
			prepareDatabase(); 
			db = getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			return cols;
		} catch (Error e) {
			e.printStackTrace();
			return cols;
		}

		Cursor cursor = db.rawQuery(
				"SELECT * FROM "+ databaseName +" where id4=?;",
				new String[] {String.valueOf(code)});

		if (cursor.moveToFirst()) {
			cols[3] = cursor.getString(cursor.getColumnIndex("name"));
			String id1 = cursor.getString(cursor.getColumnIndex("id1"));
			String id2 = cursor.getString(cursor.getColumnIndex("id2"));
			String id3 = cursor.getString(cursor.getColumnIndex("id3"));
			cols[4] = id1;
			cols[5] = id2;
			cols[6] = id3;

			// Each parent is queried only if the level below it was found. For a code under (A, B,
			// C) the queries are (A, B, C, '0000'), then (A, B, '000', '0000'), then (A, '00',
			// '000', '0000').
			Cursor cursor3 = db.rawQuery(
					"SELECT * FROM "+ databaseName +" where id1=? and id2=? and id3=? and id4='0000';",
					new String[] {String.valueOf(id1), String.valueOf(id2), String.valueOf(id3)});
			if (cursor3.moveToFirst()) {
				cols[2] = cursor3.getString(cursor3.getColumnIndex("name"));

				Cursor cursor2 = db.rawQuery(
						"SELECT * FROM "+ databaseName +" where id1=? and id2=? and id3='000' and id4='0000';",
						new String[] {String.valueOf(id1), String.valueOf(id2)});
				if (cursor2.moveToFirst()) {
					cols[1] = cursor2.getString(cursor2.getColumnIndex("name"));

					Cursor cursor1 = db.rawQuery(
							"SELECT * FROM "+ databaseName +" where id1=? and id2='00' and id3='000' and id4='0000';",
							new String[] {String.valueOf(id1)});
					if (cursor1.moveToFirst()) {
						cols[0] = cursor1.getString(cursor1.getColumnIndex("name"));
					}
					cursor1.close();
				}
				cursor2.close();
			}
			cursor3.close();
		}
		cursor.close();
		db.close();

		return cols;
	}

	/**
	 * The first null argument picks the level: all null lists top levels, id1 alone lists second
	 * levels, id1 and id2 list third levels, and all three list leaf codes. Each entry is that
	 * level's id, a space and the name.
	 */
	public String[] listChildren(String id1, String id2, String id3) {
		List<String> list = new ArrayList<String>();

		SQLiteDatabase db;
		try {
			prepareDatabase(); 
			db = getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			return new String[0];
		} catch (Error e) {
			e.printStackTrace();
			return new String[0];
		}

		Cursor cursor;
		String sql = "SELECT * FROM "+ databaseName +" where ";
		String[] args;

		if (id1 == null) {
			sql += "id2='00' and id3='000' and id4='0000'";
			args = new String[0];
		} else if (id2 == null) {
			sql += "id1=? and id2!='00' and id3='000' and id4='0000'";
			args = new String[] {id1};
		} else if (id3 == null) {
			sql += "id1=? and id2=? and id3!='000' and id4='0000'";
			args = new String[] {id1, id2};
		} else {
			sql += "id1=? and id2=? and id3=? and id4!='0000'";
			args = new String[] {id1, id2, id3};
		}

		sql += ";";

		cursor = db.rawQuery(sql, args);
		// The finally block closes the cursor and the database even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				String id1_ = cursor.getString(cursor.getColumnIndex("id1"));
				String id2_ = cursor.getString(cursor.getColumnIndex("id2"));
				String id3_ = cursor.getString(cursor.getColumnIndex("id3"));
				String id4_ = cursor.getString(cursor.getColumnIndex("id4"));
				String name = cursor.getString(cursor.getColumnIndex("name"));

				String text;
				if (id1 == null) {
					text = id1_ + " " + name;
				} else if (id2 == null) {
					text = id2_ + " " + name;
				} else if (id3 == null) {
					text = id3_ + " " + name;
				} else {
					text = id4_ + " " + name;
				}

				list.add(text);
			}
		} finally {
			cursor.close();
			db.close();
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Overwrites the files-directory copy in 1 KB chunks; the nested finally blocks close the
	 * output and then the input, even on failure.
	 */
	public void copyFromAssets() throws IOException {
		InputStream is = activity.getAssets().open(assetName);
		try {
			FileOutputStream fos = activity.openFileOutput(databaseName, Context.MODE_PRIVATE);
			try {

				int readSize;
				byte buf[] = new byte[1024];

				while ((readSize = is.read(buf)) > 0) {
					fos.write(buf, 0, readSize);
				}

				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Deleting the databases copy comes first, then the version check; after a fresh copy the file
	 * is reopened only to stamp version, so the next check passes without copying again. An
	 * IOException becomes an Error, which the query methods catch.
	 */
	public void prepareDatabase() {
		deleteOldDatabase();

		if (isDatabaseUpToDate()) {
			return;
		}

		try {
			copyFromAssets();

			SQLiteDatabase db;
			try {
				File dbFile = activity.getFileStreamPath(databaseName);
				String path = dbFile.getAbsolutePath();
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);

				if (db != null) {
					db.setVersion(version);
					db.close();
				}
			} catch (SQLiteException e) {
			}
		} catch (IOException e) {
			throw new Error("database copy error");
		}
	}

	/**
	 * These callbacks stay empty because the overridden getReadableDatabase and
	 * getWritableDatabase open the file directly, bypassing the helper's create and upgrade flow.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int u, int v) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int u, int v) {
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}

		super.close();
	}

	/**
	 * Maps the files-directory path to the same name under databases and deletes that file;
	 * indexOf > 0 requires "/files/" after the first character.
	 */
	public void deleteOldDatabase() {
		try {
			File dbFile = activity.getFileStreamPath(databaseName);
			String path = dbFile.getAbsolutePath();

			if (path.indexOf("/files/") > 0) {
				path = path.replace("/files/", "/databases/");
				new File(path).delete();
			}
		} catch (SQLiteException e) {
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db;
		try {
			File dbFile = activity.getFileStreamPath(databaseName);
			String path = dbFile.getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}

		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		try {
			File dbFile = activity.getFileStreamPath(databaseName);
			String path = dbFile.getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}

		return db;
	}
}
