/*
 * Keeps a prebuilt SQLite file of stations and stops in the app's files directory and looks up
 * card codes in it. prepareDatabase first removes a file left under the databases directory. It
 * then keeps the current file only when its stored user version equals the version given to the
 * constructor; otherwise it deletes the file, copies ica.db from assets and stamps the version.
 * queryStations runs that preparation on every call, opens the file read-only, and tries an exact
 * stop match before falling back to the operator row of the same entid. Files are opened directly
 * by path, not through SQLiteOpenHelper's own open path.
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

/**
 * 交通系ICカード内の交通機関の位置情報を含むデータベースのヘルパークラス
 */
public final class IcaDatabaseHelper extends SQLiteOpenHelper {

	private static String dbName = "ica";					// データベースファイル名
	private static String assetName = "ica.db";				// assets内データベースファイル名
	private Activity activity;								// エントリポイントActivity
	/**
	 * Static, so every instance shares the value most recently passed to a constructor;
	 * isVersionCurrent compares against it and prepareDatabase stamps it into the file.
	 */
	private static int databaseVersion = 0;					// データベースバージョン
	private SQLiteDatabase database;						// データベースのイメージ
	
	/**
	 * コンストラクタ
	 * @param activity エントリポイントActivity
	 * @param version データベースバージョン
	 */
	public IcaDatabaseHelper(Activity activity, int version) {
		super(activity, dbName, null, version);
		this.activity = activity;
		databaseVersion = version;
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/* (非 Javadoc)
	 * データベースのアップグレードが発生した場合に呼び出される
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/* (非 Javadoc)
	 * データベースのダウングレードが発生した場合に呼び出される
	 * @see android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 交通系ICカードに関連する駅・停留所の情報を返す。
	 * 該当するものがないときは事業者の情報のみを返し、それもないときは空のリストを返す。
	 * データベースを開けないときはコードのみを設定した情報を返す
	 * @param area_code station列と照合するコード
	 * @param remcode _id列と照合するコード
	 * @param ordcode entid列と照合するコード
	 * @param groupcode start列とend列の範囲と照合する値
	 * @return 駅・停留所の情報のリスト
	 */
	public ArrayList<CardData.BusStop> queryStations(int area_code, int remcode, int ordcode, int groupcode) {
		SQLiteDatabase db;
		Cursor cur;
		Cursor cur2;
		CardData.BusStop bs;
		ArrayList<CardData.BusStop> ret = new ArrayList<CardData.BusStop>();
		String query;

		// When a SQLException escapes preparation or opening, the list holds one stop with only
		// its id set: area_code as four hex digits, e.g. 0x2A gives "002A".
		try {
			prepareDatabase();
			db = getReadableDatabase();
		} catch(android.database.SQLException e) {
			e.printStackTrace();
			bs = new CardData.BusStop();
			bs.id = String.format("%04X", area_code);
			ret.add(bs);
			return ret;
		}
		// Codes are matched as text: entid as decimal, _id as four uppercase hex digits and
		// station as two, with groupcode inside [start, end]. For ordcode 26, remcode 0x12,
		// area_code 3 and groupcode 7 the filter is entid='26', _id='0012', station='03',
		// start<=7, end>=7.
		query = "SELECT * FROM " + dbName + " where " +
				"entid='" + ordcode + "' and " +
				"_id='" + String.format("%04X", remcode) + "' and " +
				"station='" + String.format("%02X", area_code) + "' and " +
				"start<=" + groupcode + " and " +
				"end>=" + groupcode + ";";
		cur = db.rawQuery(query, null);
		// Only the first matching row is read. The id prints ordcode in hex, so the example above
		// gives "1A-0012-03".
		if (cur.moveToFirst() == true) {
			bs = new CardData.BusStop();
			bs.id = String.format("%X-%04X-%02X", ordcode, remcode, area_code);
			bs.index = cur.getString(cur.getColumnIndex("idx"));
			bs.enterprise = cur.getString(cur.getColumnIndex("enterprise"));
			bs.line = cur.getString(cur.getColumnIndex("line"));
			bs.name = cur.getString(cur.getColumnIndex("name"));
			bs.subName = cur.getString(cur.getColumnIndex("subname"));
			bs.ekiNumber = cur.getString(cur.getColumnIndex("ekinumber"));
			bs.kanaName = cur.getString(cur.getColumnIndex("kananame"));
			bs.romaName = cur.getString(cur.getColumnIndex("romaname"));
			bs.address = cur.getString(cur.getColumnIndex("address"));
			bs.coordinate = cur.getString(cur.getColumnIndex("coordinate"));
			bs.kind = "B"; // Bus
			ret.add(bs);
		} else {
			// The operator row has _id '0000' and station '00'. Only its enterprise is copied,
			// line and name become empty, and nothing is added when no such row exists.
			query = "SELECT * FROM " + dbName + " where " +
					"entid='" + ordcode + "' and " +
					"_id='0000' and " +
					"station='00';";
			cur2 = db.rawQuery(query, null);
			if (cur2.moveToFirst() == true) {
				bs = new CardData.BusStop();
				bs.id = String.format("%X-%04X-%02X", ordcode, remcode, area_code);
				bs.enterprise = cur2.getString(cur2.getColumnIndex("enterprise"));
				bs.line = "";
				bs.name = "";
				bs.kind = "B"; // Bus
				ret.add(bs);
			}
			cur2.close();
		}
		cur.close();
		db.close();
		return ret;
	}

	/**
	 * データベースファイルの版が現在のバージョンと一致するかを調べる
	 * @return データベースファイルの版が現在のバージョンと一致すればtrue
	 */
	public boolean isVersionCurrent() {
		SQLiteDatabase db = null;
		String fileUri;

		fileUri = "";
		// A missing or unreadable file makes openDatabase throw SQLiteException, which leaves db
		// null and reports the version as stale.
		try {
			fileUri = activity.getFileStreamPath(dbName).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(fileUri, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e) {
		}

		if (db == null) {
			return false;
		}
		int v = db.getVersion();
		// The stale file is closed before it is deleted, so prepareDatabase can write a fresh copy
		// to the same path.
		if (v != databaseVersion) {
			db.close();
			// 版が違うのでデータベースファイルを削除しておく
			File db2 = new File(fileUri);
			db2.delete();
			return false;
		}
		db.close();
		
		return true;
	}
	
	/**
	 * データベースファイルをassetsからdataディレクトリにコピーする
	 * @throws IOException
	 */
	public void copyFromAssets() throws IOException {
		int length;
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buffer;
		
		// openFileOutput with MODE_PRIVATE truncates any existing file, so the copy replaces it.
		// The loop stops when read returns 0 or -1.
		try {
			is = activity.getAssets().open(assetName);
			fos = activity.openFileOutput(dbName, Context.MODE_PRIVATE);
			
			buffer = new byte[1024];
			while ((length = is.read(buffer))>0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
		} finally {
			// The nested finally still closes the input stream when closing the output throws.
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * データベースファイルの準備をする（無いか版が違う場合はassetsからコピーする）
	 */
	public void prepareDatabase() {
		SQLiteDatabase db;
		
		// Order matters: the old databases-directory file goes first, then isVersionCurrent
		// deletes a stale copy, then the asset is copied.
		deleteOldDatabaseFile();
		if (isVersionCurrent() == false) {
			try {
				copyFromAssets();
				try {
					// Stamping the version makes the next isVersionCurrent succeed. If this open
					// fails, nothing is stamped and the next check compares the asset's own
					// version.
					db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
					if (db != null) {
						db.setVersion(databaseVersion);
						db.close();
					}
				} catch (SQLiteException e) {
				}
			} catch (IOException e) {
				// A failed copy is raised as an Error, not as an exception.
				throw new Error("database copy error");
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#close()
	 */
	@Override
	public synchronized void close() {
		if(database != null) {
			database.close();
		}
		super.close();
	}
	
	/**
	 * 旧バージョンで生成されたデータベースファイルを削除する
	 */
	public void deleteOldDatabaseFile() {
		String oldDirName;
		File oldFile;
		String newDirName;
		
		try {
			newDirName = activity.getFileStreamPath(dbName).getAbsolutePath();
			// Example: /data/app/files/ica becomes /data/app/databases/ica. A path without
			// "/files/" after its first character is left alone.
			if (newDirName.indexOf("/files/") > 0) {
				oldDirName = newDirName.replace("/files/", "/databases/");
				oldFile = new File(oldDirName);
				oldFile.delete();
			}
		} catch (SQLiteException e) {
		}
	}
	
	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#getReadableDatabase()
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		try {
			// Opens the copied file by path on each call, so the caller owns and must close the
			// returned database. A failed open becomes an Error.
			return SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e) {
			throw new Error("database copy error");
		}
	}

	/* (非 Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase()
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		try {
			// Same as the read-only open but read-write; a failure also becomes an Error.
			return SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch(SQLiteException e) {
			throw new Error("database copy error");
		}
	}
}
