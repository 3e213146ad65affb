/*
 * Manages a read-only copy of a bundled SQLite file. On each lookup, prepareDatabase removes any
 * copy under databases/, checks the copy under files/ against the expected version, and recopies
 * it from assets when it is stale or missing. It then stamps the new copy with that version. The
 * overridden get*Database methods open that files/ copy directly. findRecord looks up one bus stop
 * by line and zone, or returns a placeholder. loadGates and loadBuses pass the work to
 * GateDatabaseHelper and BusDatabaseHelper with fixed parameters.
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

public final class NicepassDbHelper extends SQLiteOpenHelper {

	/**
	 * These fields, except activity, are static, so the expected version comes from whichever
	 * instance was constructed last.
	 */
	private static String dbName        = "nicepass";	// データベース名
	private static String assetName     = dbName + ".db";		// assets 下のデータベースファイル名
	private static int    dbVersion     = 0;
	private Activity activity           = null;
	private SQLiteDatabase database;

	public NicepassDbHelper(Activity activity, int version) {
		super(activity, dbName, null, version);
		this.activity = activity;
		dbVersion = version;
	}

// onCreate, onUpgrade, onDowngrade は必ず実装しなければならないが
//  特に処理するものが無いので空のまま
	@Override
	public void onCreate(SQLiteDatabase database) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
// DB クエリ
	public ArrayList<CardData.BusStop> findRecord(int line, int zone) {
		// Always returns exactly one entry: the first matching row, or a placeholder whose hexId
		// shows the line in hex and decimal. Only an SQLException becomes a placeholder; the Error
		// thrown by prepareDatabase or getReadableDatabase reaches the caller.
		ArrayList<CardData.BusStop> list = new ArrayList<CardData.BusStop>();
		// zone情報、会社情報、駅情報更新用
		if (line != 0) {
			Cursor dbc;
			SQLiteDatabase db;
			try {
				prepareDatabase();
				db = getReadableDatabase();
			} catch (SQLException e) {
				e.printStackTrace();
				CardData.BusStop bs = new CardData.BusStop();
				bs.hexId = String.format("%05X(%d)", line, line);
				list.add(bs);
				return list;
			}
			String sql = "";
			sql += "SELECT * FROM " + dbName + " where ";
			sql += "_id='" + String.format("%06d", line) + "' ";
			sql += "and idx>=0 ";
			sql += "and start<=" + zone + " ";
			sql += "and end>=" + zone + ";";
			dbc = db.rawQuery(sql, null);
			// Only the first row is read, even if several ranges contain the zone.
			if (dbc.moveToFirst()) {
				CardData.BusStop bs = new CardData.BusStop();
				int index;
				bs.hexId = String.format("%05X(%d)", line, line);
				index = dbc.getColumnIndex("enterprise1");
				bs.enterprise1 = dbc.getString(index);
				index = dbc.getColumnIndex("enterprise2");
				bs.enterprise2 = dbc.getString(index);
				index = dbc.getColumnIndex("start");
				// Range bounds become eight-digit strings, so 1234 becomes "00001234".
				bs.start = String.format("%08d", (int)dbc.getInt(index));
				index = dbc.getColumnIndex("end");
				bs.end = String.format("%08d", (int)dbc.getInt(index));
				index = dbc.getColumnIndex("line");
				bs.line = dbc.getString(index);
				index = dbc.getColumnIndex("keito");
				bs.keito = dbc.getString(index);
				index = dbc.getColumnIndex("name");
				bs.name = dbc.getString(index);
				index = dbc.getColumnIndex("supplename");
				bs.suppleName = dbc.getString(index);
				index = dbc.getColumnIndex("vehicle");
				bs.vehicle = dbc.getString(index);
				index = dbc.getColumnIndex("idx");
				bs.idx = dbc.getString(index);
				index = dbc.getColumnIndex("ekinumber");
				bs.ekiNumber = dbc.getString(index);
				index = dbc.getColumnIndex("kananame");
				bs.kanaName = dbc.getString(index);
				index = dbc.getColumnIndex("kanasupplename");
				bs.kanaSuppleName = dbc.getString(index);
				index = dbc.getColumnIndex("romaname");
				bs.romaName = dbc.getString(index);
				index = dbc.getColumnIndex("romasupplename");
				bs.romaSuppleName = dbc.getString(index);
				index = dbc.getColumnIndex("address");
				bs.address = dbc.getString(index);
				index = dbc.getColumnIndex("coordinate");
				bs.coordinate = dbc.getString(index);
				bs.lineId = String.format("%06d", line);
				// 駅名に "\0" を入れておく
				if (bs.name.length() == 0) {
					bs.name = "\0";
				}
				list.add(bs);
			}
			dbc.close();
			db.close();
			// バス停が検索でヒットしなかった場合
			if (list.size() == 0) {
				// A placeholder marked with vehicle "B" tells a miss apart from an open failure or
				// a line of 0, which leave vehicle unset.
				CardData.BusStop bs = new CardData.BusStop();
				bs.hexId = String.format("%05X(%d)", line, line);
				bs.vehicle = "B"; // type = b
				list.add(bs);
			}
			return list;
		}
		else {
			CardData.BusStop bs = new CardData.BusStop();
			bs.hexId = String.format("%05X(%d)", line, line);
			list.add(bs);
			return list;
		}
	}

	/**
	 * Reads the gate database version from resources. The company and media code are fixed, and
	 * the final flag passed is always false.
	 */
	public ArrayList<CardData.FareRecord> loadGates( 
					CardData  cdata,
					long      cardid,
					int       option
				)
	{
		int version = activity.getResources().getInteger(R.integer.db_gate_version);
		int company = 1;
		int entermediacode = 55040;
		ArrayList<CardData.FareRecord> records;

		GateDatabaseHelper helper = new GateDatabaseHelper(activity, version);
		records = helper.queryGates(
											cdata,
											company,
											entermediacode,
											cardid,
											option,
											false
										);

		return records;
	}

	public ArrayList<CardData.BusInfo> loadBuses(
		AppHelper appHelper,
		long cardid,
		int option) {
		ArrayList<CardData.BusInfo> list = new ArrayList<CardData.BusInfo>();
		// A card id of 0 returns an empty list without touching the bus database. Any other id is
		// passed as BCD with company 881 and the NICEPASS card type.
		if (cardid != 0) {
			int version = activity.getResources().getInteger(R.integer.DB_cyberne_busnum_version);
			int company = 881;
			boolean byBus = true;
			list = new BusDatabaseHelper(activity, version).queryEntries(
				byBus, // バス
				company,
				appHelper.toBcd(cardid),
				option,
				CardData.CardType.NICEPASS
				);
		}
		return list;
	}

//----------------------------------------------------------------------------------
// ・assets 下のデータベースファイルと同名のものが 'data/data/[パッケージ名]/files/'
//  に存在すればバージョンをチェックし、カレントとなる
//  →まだある場合は削除する
//	無ければ assets 下のデータベースをコピーする
//----------------------------------------------------------------------------------

	public boolean isDatabaseCurrent() {
		// Returns false both when the file cannot be opened and when its stored version differs
		// from dbVersion. Only the second case deletes the file, which forces prepareDatabase to
		// copy it again.
		SQLiteDatabase db = null;
		String dbPath = "";
		try {
			dbPath = activity.getFileStreamPath(dbName).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// ignore
		}
		if (db == null) {
			return false;
		}
		int readVersion = db.getVersion();
		db.close();
		// For example, a file at version 3 with dbVersion 4 is deleted; after the copy,
		// prepareDatabase stamps 4.
		if (readVersion == dbVersion) {
			return true;
		}
		else {
			new File(dbPath).delete();
			return false;
		}
	}

	/**
	 * Overwrites the files/ copy with the asset in 1 KB chunks. The nested finally blocks close
	 * both streams even when a read or write throws.
	 */
	public void copyFromAssets() throws IOException {
		InputStream input;
        input = activity.getAssets().open(assetName);
        try {
            FileOutputStream output;
            output = activity.openFileOutput(dbName, Context.MODE_PRIVATE);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
	}

	/**
	 * Must run before each open. The stale-copy check decides whether to copy, and the version
	 * stamp is what lets the next check succeed.
	 */
	public void prepareDatabase() {
		deleteOldCopy();

		if (!isDatabaseCurrent()) {
			try {
				copyFromAssets();
				try {
					// If this open fails, the file keeps whatever version the asset carries, so a
					// later check may delete and copy it again.
					SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
					if (db != null) {
						db.setVersion(dbVersion);
						db.close();
					}
				} catch (SQLiteException e) {
					// ignore
				}
			} catch (IOException e) {
				// A failed copy becomes an Error, so a caller that only catches SQLException
				// cannot recover from it.
				throw new Error("database copy error");
			}
		}
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	/**
	 * Maps the files/ path to the same name under databases/, so ".../files/nicepass" becomes
	 * ".../databases/nicepass", and deletes that file. Nothing happens if "/files/" is absent or
	 * at index 0.
	 */
	public void deleteOldCopy() {
		try {
			File dbFile = new File(activity.getFileStreamPath(dbName).getAbsolutePath());
    		String filePath = dbFile.getAbsolutePath();
    		int index = filePath.indexOf("/files/");
    		if (index > 0) {
    			filePath = filePath.replace("/files/", "/databases/");
    			new File(filePath).delete();
    		}
		} catch (SQLiteException e) {
			// ignore
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Opens the files/ copy read-only instead of the helper-managed path, so onCreate and
		// onUpgrade are not called from here. A failed open becomes an Error.
		try {
			SQLiteDatabase dbc = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			return dbc;
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Opens the same files/ copy read-write and likewise turns a failed open into an Error.
		try {
			SQLiteDatabase dbc = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			return dbc;
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}
	}
}
