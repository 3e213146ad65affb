package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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
 * Card issuer / operator table of the CYBERNE sales terminals, served from a prebuilt SQLite
 * file copied out of the assets into the files directory, like IndustryDatabaseHelper. The
 * table "cyberne_sales_enterprise" holds one row per code and validity period:
 * code (the 2-letter issuer or operator code), name (card or operator name), start and end
 * (yyyymmdd, 0 = open). Without the asset every lookup gives an empty result, which the callers
 * treat as unknown.
 */
public final class CyberneSalesEnterprise extends SQLiteOpenHelper {
	private static final String databaseName = "cyberne_sales_enterprise";
	private static final String assetName = "cyberne_sales_enterprise.db";
	private Activity activity = null;
	private static int version = 0;

	public CyberneSalesEnterprise(Activity activity_, int version_) {
		super(activity_, databaseName, null, version_);
		activity = activity_;
		version = version_;
	}

	/**
	 * The card name of an issuer code valid on the given date (yyyymmdd; 0 = any date), or ""
	 * if the code is unknown.
	 */
	public String findCard(String issuerCode, int date) {
		String[] names = findByCode(issuerCode, date);
		return names.length > 0 ? names[0] : "";
	}

	/** All names of a code valid on the given date (yyyymmdd; 0 = any date), newest first. */
	public String[] findByCode(String code, int date) {
		List<String> names = new ArrayList<String>();
		if (code == null || code.length() == 0) {
			return new String[0];
		}
		SQLiteDatabase db = openReadOnly();
		if (db == null) {
			return new String[0];
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT name FROM " + databaseName + " WHERE code=?";
			String[] args;
			if (date > 0) {
				sql += " AND (start=0 OR start<=?) AND (end=0 OR end>=?)";
				args = new String[] {code, String.valueOf(date), String.valueOf(date)};
			} else {
				args = new String[] {code};
			}
			sql += " ORDER BY start DESC;";
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (name != null && !names.contains(name)) {
					names.add(name);
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			db.close();
		}
		return names.toArray(new String[names.size()]);
	}

	/** Copies the asset when the stored copy is missing or of another version; null without one. */
	private SQLiteDatabase openReadOnly() {
		File dbFile = activity.getFileStreamPath(databaseName);
		String path = dbFile.getAbsolutePath();
		if (!isDatabaseUpToDate(path)) {
			try {
				copyFromAssets();
				SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				db.setVersion(version);
				db.close();
			} catch (IOException e) {
				// No bundled table: every lookup is unknown.
				return null;
			} catch (SQLiteException e) {
				e.printStackTrace();
				return null;
			}
		}
		try {
			return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean isDatabaseUpToDate(String path) {
		if (!new File(path).exists()) {
			return false;
		}
		SQLiteDatabase db;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			new File(path).delete();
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

	private void copyFromAssets() throws IOException {
		InputStream is = activity.getAssets().open(assetName);
		try {
			FileOutputStream fos = activity.openFileOutput(databaseName, Context.MODE_PRIVATE);
			try {
				byte[] buf = new byte[1024];
				int readSize;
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

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
