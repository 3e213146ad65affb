/*
 * Keeps a read-only SQLite gate table in the app's private files directory and looks up gate
 * records by operator, gate code, area and date. prepareDatabase deletes any copy left in the
 * databases directory, then checks the stored file's version against the version passed to the
 * constructor. If the file is missing or its version differs, it rebuilds the file by joining six
 * asset pieces and writes the version into it. queryGates calls prepareDatabase before every
 * query, opens the file, and turns each matching row into a CardData.FareRecord.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GateDatabaseHelper extends SQLiteOpenHelper {

	private static String databaseName;
	private static String assetDb1;
	private static String assetDb2;
	private static String assetDb3;
	private static String assetDb4;
	private static String assetDb5;
	private static String assetDb6;
	/**
	 * This is static, so the most recently built helper sets the expected version for every
	 * instance.
	 */
	private static int databaseVersion;

	private Activity activity = null;

	private SQLiteDatabase database;

	static {
		databaseName = "gate";
		assetDb1 = "gate.db1";
		assetDb2 = "gate.db2";
		assetDb3 = "gate.db3";
		assetDb4 = "gate.db4";
		assetDb5 = "gate.db5";
		assetDb6 = "gate.db6";
		databaseVersion = 0;
	}

	public GateDatabaseHelper(Activity a, int databaseVersion)
	{
      // The name is also the file name under getFileStreamPath, and the open methods below use
      // that file rather than the helper's default location.
      super(a, databaseName, null, databaseVersion);
      this.activity = a;
      GateDatabaseHelper.databaseVersion = databaseVersion;
	}

	/**
	 * The schema comes entirely from the copied asset file, and isDatabaseUpToDate handles
	 * versions, so these callbacks are left empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Returns false when the file cannot be opened, for example when it does not exist yet. It
	 * also returns false, and deletes the file, when the file's user version differs from
	 * databaseVersion. For example, a file stamped 3 checked against 4 is removed so that it gets
	 * copied again.
	 */
	public boolean isDatabaseUpToDate() {
		SQLiteDatabase db = null;
		String path = "";

		try {
			path = activity.getFileStreamPath(databaseName).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e) {}

		if(db == null) {
			return false;
		}

		int dbVersion = db.getVersion();
		int assetVersion = databaseVersion;

		// The handle is closed before the file is deleted, so no open connection refers to the
		// removed file.
		db.close();

		if(dbVersion != assetVersion) {
			File f = new File(path);
			f.delete();
			return false;

		} else {
			return true;
		}
	}

	// 初期データベースファイルの複製
	public void copyDatabaseFromAssets() throws IOException {
		// openFileOutput in MODE_PRIVATE truncates any existing file, so a partial earlier copy is
		// replaced and not appended to.
		FileOutputStream os = activity.openFileOutput(databaseName, Context.MODE_PRIVATE);

		try {
			byte[] buf = new byte[1024];
			int size;

			// The pieces are appended in order 1 to 6 into one stream, so reordering them would
			// produce a corrupt database file. read returns -1 at end of stream, which ends each
			// loop.
			InputStream is1 = activity.getAssets().open(assetDb1);
			try {
				while ((size = is1.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is1.close();
			}

			InputStream is2 = activity.getAssets().open(assetDb2);
			try {
				while ((size = is2.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is2.close();
			}

			InputStream is3 = activity.getAssets().open(assetDb3);
			try {
				while ((size = is3.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is3.close();
			}

			InputStream is4 = activity.getAssets().open(assetDb4);
			try {
				while ((size = is4.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is4.close();
			}

			InputStream is5 = activity.getAssets().open(assetDb5);
			try {
				while ((size = is5.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is5.close();
			}

			InputStream is6 = activity.getAssets().open(assetDb6);
			try {
				while ((size = is6.read(buf)) > 0) {
					os.write(buf, 0, size);
				}
			} finally {
				is6.close();
			}

			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * Order matters: the legacy file is removed first, then the version is checked, then the file
	 * is copied and stamped. An IOException during the copy becomes an Error, which callers
	 * catching SQLException do not intercept.
	 */
	public void prepareDatabase() {
		SQLiteDatabase db;

		// (古い場所にあるかもしれない)データベースファイルを削除
		deleteLegacyDatabase();

		if(!isDatabaseUpToDate()){
			try {
				copyDatabaseFromAssets();

				// データベースバージョンの書き込み
				try {
					db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(),
							null, SQLiteDatabase.OPEN_READWRITE);
					if(db != null) {
						// Stamping the version makes the next isDatabaseUpToDate call match, so
						// the copy is skipped. A SQLiteException here is ignored and leaves
						// whatever version the copied file already carried.
						db.setVersion(databaseVersion);
						db.close();
					}

				} catch(SQLiteException e) {}

			} catch (IOException e) {
				throw new Error("database copy error");
			}
		}
	}

	@Override
	public synchronized void close() {
		if(this.database != null) {
			this.database.close();
		}
		super.close();
	}

	/**
	 * Swaps the first-found "/files/" segment for "/databases/" to reach the same file name under
	 * the standard database directory, for example ".../files/gate" becomes ".../databases/gate".
	 * It does nothing when the segment is absent or at index 0.
	 */
	public void deleteLegacyDatabase() {
		try {
			// 旧パス
			String db1 = activity.getFileStreamPath(databaseName).getAbsolutePath();
			int i = db1.indexOf("/files/");
			if(i > 0) {
				db1 = db1.replace("/files/", "/databases/");
				File dbf = new File(db1);
				dbf.delete();
			}
		} catch(SQLiteException e) {}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(
					activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e) {}
		if(db == null) {
			throw new Error("database copy error");
		}
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(
					activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch(SQLiteException e) {}
		if(db == null) {
			throw new Error("database copy error");
		}
		return db;
	}

	/**
	 * enterprise 0 together with gate 0 yields one record whose name fields are null. A negative
	 * area yields an empty list. Otherwise matching rows are returned in cursor order.
	 */
	public ArrayList<CardData.FareRecord> queryGates(CardData cdata, int area,
			int enterprise, long gate, int timestamp, boolean routengtesutomode) {
		ArrayList<CardData.FareRecord> reslist = new ArrayList<CardData.FareRecord>();
		CardData.FareRecord fare;

		if(enterprise == 0 && gate == 0) {
			fare = new CardData.FareRecord();
			fare.enterprise = null;
			fare.line = null;
			fare.lineName = null;
			fare.name = null;
			fare.paidArea = null;
			fare.paidAreaEn = null;
			fare.gateName = null;
			reslist.add(fare);
			return reslist;
		}

		if(area < 0) {
			return reslist;
		}

		SQLiteDatabase db = null;
		try {
			// Every query re-checks the version and may recopy the whole asset file before
			// opening.
			prepareDatabase();
			db = getReadableDatabase();
		} catch(SQLException e) {
			e.printStackTrace();
			Log.e("GATE", "SQLException:" + e);
			return reslist;
		}

		Cursor c;
		String dbquery = "SELECT * FROM " + databaseName + " where ";

		// When routengtesutomode is true, the area filter is dropped, so rows from any area can
		// match.
		if(!routengtesutomode) {
			// 駅種別
			dbquery += "area='" + area  + "' and ";
		}
		// 事業者
		dbquery += "_id='" + String.format("%04X", enterprise) + "' and ";
		// ゲートID
		dbquery += "idx>=0 and ";
		// Operator and gate codes are compared as four-digit uppercase hex text; for example,
		// enterprise 26 becomes "001A" and gate 300 becomes "012C". A row must also be valid on
		// the timestamp, with start <= timestamp <= end.
		dbquery += "gate='" + String.format("%04X", gate) + "' and ";
		// 有効期間
		dbquery += "start<=" + timestamp + " and ";
		dbquery += "end>=" + timestamp + ";";
		c = db.rawQuery(dbquery, null);
		if(c.moveToFirst()) {
			do {
				fare = new CardData.FareRecord();

				// ゲートコード
				fare.gateCode = c.getString(c.getColumnIndex("idx"));
				// 駅種別
				fare.area = c.getString(c.getColumnIndex("area"));
				// 事業者
				fare.enterprise = c.getString(c.getColumnIndex("enterprise"));
				// 路線コード
				fare.line = c.getString(c.getColumnIndex("line"));
				// 駅名
				fare.name = c.getString(c.getColumnIndex("name"));
				// 駅名(N)
				fare.subName = c.getString(c.getColumnIndex("subname"));
				// 駅名(S)
				fare.suppleName = c.getString(c.getColumnIndex("supplename"));
				// 交通機関コード
				fare.vehicle = c.getString(c.getColumnIndex("vehicle"));
				// 駅ナンバリングコード
				fare.ekiNumber = c.getString(c.getColumnIndex("ekinumber"));
				// 有料・無料エリアフラグ
				fare.paidArea = c.getString(c.getColumnIndex("paidarea"));
				// 有料・無料エリア/英語フラグ
				fare.paidAreaEn = c.getString(c.getColumnIndex("paidareaen"));
				// 改札機欄名
				fare.gateName = c.getString(c.getColumnIndex("gatename"));
				// 改札機台数
				fare.gateNum = c.getString(c.getColumnIndex("gatenum"));
				// 有効開始日時
				int start = c.getInt(c.getColumnIndex("start"));
				// The dates are zero-padded to eight digits; for example, 401 becomes "00000401".
				fare.start = String.format("%08d", start);
				// 有効終了日時
				int end = c.getInt(c.getColumnIndex("end"));
				fare.end = String.format("%08d", end);
				int lastchk = c.getInt(c.getColumnIndex("lastchk"));
				fare.lastChk = String.format("%08d", lastchk);
				// ステータス
				fare.status = c.getString(c.getColumnIndex("status"));
				// GateUId
				fare.gateUid = String.format("%s-%04X-%04X", fare.area, enterprise, gate);

				// Only element 0 of the name split by AppHelper.FieldSplitter is kept.
				fare.name = (new AppHelper.FieldSplitter(fare.name)).get(0);

				// Empty strings for enterprise, line and name become null, which matches the
				// all-null placeholder record used above.
				if(fare.enterprise.length() == 0) {
					fare.enterprise = null;
				}

				if(fare.line.length() == 0) {
					fare.line = null;
				}

				if(fare.name.length() == 0) {
					fare.name = null;
				}

				reslist.add(fare);
			} while(c.moveToNext());
		}

		c.close();

		db.close();

		return reslist;
	}
}
