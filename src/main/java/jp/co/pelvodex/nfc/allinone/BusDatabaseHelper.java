/*
 * Keeps a bus vehicle lookup database as a file in the app's private files directory, copied from
 * the busnum.db asset, and answers lookups by system code and card number. Every query first runs
 * prepareDatabase, which deletes any same-named file under the databases directory, then compares
 * the stored file's SQLite user version with the static schemaVersion; when the file is missing or
 * its version differs, it copies the asset again and stamps the version. The open overrides skip
 * the helper's managed path and open the files-directory copy directly, and a new connection is
 * opened and closed inside each query.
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

public final class BusDatabaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	/**
	 * Per instance. The version is static, so the most recently constructed helper's version
	 * applies to every instance.
	 */
	private Activity context;
	/**
	 * Name of the copy under getFileStreamPath; deleteOldDatabaseFile uses the same name under the
	 * databases directory.
	 */
	private static String databaseName = "busnum";	// for internal file name
	private static String assetFileName = "busnum.db";
	private static int schemaVersion = 0;


	/**
	 * public constractor<br>
	 * @param buscontext 親ActivityのContext<br>
	 * @param version スキーマバージョン 1以上
	 */
	public BusDatabaseHelper(Activity buscontext, int version) {
		// super receives the same name, but the overridden open methods below never use the
		// helper's own database path.
		super(buscontext, databaseName, null, version);
		context = buscontext;
		schemaVersion = version;
	}

	/**
	 * データベースにエントリーを要求する<br>
	 * @param all 一致しない場合に代替エントリーを返すか<br>
	 * @param system システムコード 0xFFFFを超える場合は下位12ビットを使用<br>
	 * @param cardno 系番号<br>
	 * @param today YYYYMMDD形式の数値<br>
	 * @param mode カード種別<br>
	 * @return ArrayList <BusInfo ...>
	 */
	public ArrayList<CardData.BusInfo> queryEntries(boolean all, int system, long cardno, int today, CardData.CardType mode) {
		ArrayList<CardData.BusInfo> buffer = new ArrayList<>();
		SQLiteDatabase db = null;
		String key0;
		String key1;
		String key0format = "%04X";

		try {
			// Runs on every query, so a stale or missing file is replaced before it is opened.
			prepareDatabase();
			db = getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			// When this happens the caller gets one entry with these fields null instead of an
			// empty list; db was never opened, so nothing needs closing.
			CardData.BusInfo newEntry = new CardData.BusInfo();
			newEntry.enterprise1 = null;
			newEntry.line = null;
			newEntry.keito = null;
			newEntry.code = null;
			newEntry.number = null;
			newEntry.carModel = null;
			newEntry.lastChk = null;
			newEntry.vehicle = null;
			newEntry.idx = null;
			buffer.add(newEntry);	// 配列に挿入
			return buffer;
		}

		// Codes above 0xFFFF keep only the low 12 bits behind a Z, e.g. 0x12345 gives Z345;
		// smaller codes print as at least four hex digits, e.g. 0x8B1 gives 08B1.
		if (system > 0xFFFF) {
			key0 = String.format("Z%03X", (system & 0xFFF));
		} else {
			key0 = String.format(key0format, system);
		}

		// 交通モードで分岐
		switch (mode) {
			case KITAMIBUS_ICCARD:
			case NAGASAKI_SMARTCARD:
			case RAPICA:
			case IWASAKI_ICCARD:
				// These card types use six hex digits, or eight above 0xFFFFFF: 0x1234 gives
				// 001234, and 0x1234567 gives 01234567.
				if (cardno > 0xFFFFFF) {
					key1 = String.format("%08X", cardno);
				} else {
					key1 = String.format("%06X", cardno);
				}
				break;
			case NICEPASS:
				// 0x12345 gives 012345, while 0x1234 stays 1234.
				if (cardno > 0xFFFF) {
					key1 = String.format("%06X", cardno);
				} else {
					key1 = String.format(key0format, cardno);
				}
				break;
			default:
				// Four hex digits minimum; larger numbers simply print more digits.
				key1 = String.format(key0format, cardno);
				break;
		}

		int acsessloc = 0;
		// Matches rows for this key pair whose start..end range includes today, compared as
		// YYYYMMDD integers; every matching row becomes an entry.
		Cursor c = db.rawQuery("SELECT * FROM busnum where "
				+ "entid='" +  key0 + "' and _id='" + key1 + "' "
				+ "and start<=" + today
				+ " and end>=" + today
				+ ";", null);

		// データ保持配列の生成
		if (c.moveToFirst()) {
			do {
				CardData.BusInfo newEntry = new CardData.BusInfo();
				newEntry.entId = c.getString(c.getColumnIndex("entid"));
				newEntry.id = c.getString(c.getColumnIndex("_id"));
				newEntry.idx = c.getString(c.getColumnIndex("idx"));
				newEntry.vehicle = c.getString(c.getColumnIndex("vehicle"));
				newEntry.enterprise1 = c.getString(c.getColumnIndex("enterprise1"));
				newEntry.eigyosyo = c.getString(c.getColumnIndex("eigyosyo"));
				newEntry.enterprise2 = c.getString(c.getColumnIndex("enterprise2"));
				newEntry.line = c.getString(c.getColumnIndex("line"));
				newEntry.keito = c.getString(c.getColumnIndex("keito"));
				newEntry.code = c.getString(c.getColumnIndex("code"));
				newEntry.number = c.getString(c.getColumnIndex("number"));
				newEntry.carModel = c.getString(c.getColumnIndex("carmodel"));
				// Dates stored as integers are zero-padded to eight digits, e.g. 1231 becomes
				// 00001231.
				newEntry.start = String.format("%08d", c.getInt(c.getColumnIndex("start")));
				newEntry.end = String.format("%08d", c.getInt(c.getColumnIndex("end")));
				newEntry.lastChk = String.format("%08d", c.getInt(c.getColumnIndex("lastchk")));
				buffer.add(newEntry);    //  配列に挿入
			} while (c.moveToNext());
		}
		c.close();

		// 代替処理
		if (all && buffer.size() == 0) {
			// 一致しない場合は系番号'0000'で再検索
			c = db.rawQuery("SELECT * FROM busnum where "
					+ "entid='" +  key0 + "' and "
					+ "_id='0000' and "
					+ "start<=" + today + " and "
					+ "end>=" + today + ";", null);
			// データ保持配列の生成
			if (c.moveToFirst()) {
				// Only the first row found under card number 0000 is used; the entry keeps the
				// requested keys but takes vehicle, enterprise, office and date range from that
				// row, and leaves line, keito, code, number and car model unset.
				CardData.BusInfo newEntry = new CardData.BusInfo();
				newEntry.entId = key0;
				newEntry.id = key1;
				newEntry.idx = c.getString(c.getColumnIndex("idx"));
				if (!isBlank(newEntry.idx)) {
					String parseNo = newEntry.idx;
					// The last decimal digit of the converted idx plus 90 becomes the new idx: a
					// value of 47 gives 97, and a blank idx gives 90.
					acsessloc = MainActivity.nfcReader.toInt(parseNo);
					acsessloc = acsessloc % 10;
				} else {
					acsessloc = 0;	// 仮データ
				}
				// Java gives a negative remainder for a negative value; that skips this step and
				// keeps idx as read from the row.
				if (acsessloc >= 0) {
					acsessloc = acsessloc + 90;
					newEntry.idx = Integer.toString(acsessloc);
				}
				newEntry.vehicle = c.getString(c.getColumnIndex("vehicle"));
				newEntry.enterprise1 = c.getString(c.getColumnIndex("enterprise1"));
				newEntry.enterprise2 = c.getString(c.getColumnIndex("enterprise2"));
				newEntry.eigyosyo = c.getString(c.getColumnIndex("eigyosyo"));
				newEntry.start = String.format("%08d", c.getInt(c.getColumnIndex("start")));
				newEntry.end = String.format("%08d", c.getInt(c.getColumnIndex("end")));
				newEntry.lastChk = "00000000";
				buffer.add(newEntry);    //  配列に挿入
			}
			c.close();
		}
		// 第2代替処理
		if (all && buffer.size() == 0) {
			// If both lookups find nothing, a placeholder with vehicle B and a range covering
			// every eight-digit date is added, so the list is never empty when all is true.
			CardData.BusInfo newEntry = new CardData.BusInfo();
			newEntry.entId = key0;
			newEntry.id = key1;
			newEntry.vehicle = "B";
			newEntry.start = "00000000";
			newEntry.end = "99999999";
			newEntry.lastChk = "00000000";
			buffer.add(newEntry);    //  配列に挿入
		}

		// Closes the connection opened at the top of this call.
		db.close();
		return buffer;
	}

	/**
	 * データベースのバージョンが正しいか調べる<br>
	 * @return true バージョンが正しい<br>
	 * @return false バージョンが合わない場合
	 */
	public boolean isDatabaseValid() {
		SQLiteDatabase checkDb = null;
		String checkPath = "";
		int version=0;

		try {
			// If the file is missing or cannot be opened, checkDb stays null and the method
			// returns false.
			checkPath = context.getFileStreamPath(databaseName).getAbsolutePath();
			checkDb = SQLiteDatabase.openDatabase(checkPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {}

		if (checkDb != null) {
			version = checkDb.getVersion();
			checkDb.close();
			if (version == schemaVersion) {
				return true;
			}
			// 不正バージョンの場合、ファイル削除
			new File(checkPath).delete();
		}
		return false;
	}

	/**
	 * 値がNullかゼロ長か検査
	 * @param text 対象とする値
	 * @return true Nullかゼロ長
	 * @return false それ以外の場合
	 */
	public boolean isBlank(String text) {
		boolean result = false;
		// Text made only of whitespace does not count as blank.
		if (text == null || text.length() == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * assets配下からデータベースをコピーする
	 * @throws IOException dbファイルをコピー失敗
	 */
	public void copyDatabaseFromAssets() throws IOException {
		String path = assetFileName;

		InputStream mInput = context.getAssets().open(path);
		try {
			// MODE_PRIVATE replaces any existing file instead of appending to it.
			FileOutputStream mOutput = context.openFileOutput(databaseName, Context.MODE_PRIVATE);
			try {

				byte[] buffer = new byte[1024];    //  汎用バッファ
				int size;

				// read returns -1 at end of stream, which ends the loop.
				while ((size = mInput.read(buffer)) > 0) {
					mOutput.write(buffer, 0, size);
				}
				mOutput.flush();
			} finally {
				mOutput.close();
			}
		} finally {
			mInput.close();
		}
	}


	/**
	 * データベースがisDatabaseValid()で不正だったら、assets配下からコピーしてバージョンを設定する<br>
	 * コピーに失敗した場合はErrorを投げる
	 */
	public void prepareDatabase() {
		// Runs first, so a same-named file under the databases directory is removed before the
		// version check.
		deleteOldDatabaseFile();


		if (!isDatabaseValid()) {
			try {
				copyDatabaseFromAssets();
				try {
					// Stamping schemaVersion after the copy lets the next isDatabaseValid call
					// accept the file without copying it again.
					SQLiteDatabase mDB = SQLiteDatabase.openDatabase(
							context.getFileStreamPath(databaseName).getAbsolutePath(), null,
							SQLiteDatabase.OPEN_READWRITE);
					if (mDB != null) {
						mDB.setVersion(schemaVersion);
						mDB.close();
					}
				} catch (SQLiteException e) {}
			} catch (IOException e) {
				// Error is not an Exception, so the SQLException handler in queryEntries does not
				// catch this.
				throw new Error("database copy error");
			}
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		try {
			// Opens the files-directory copy read-write; each call returns a new connection that
			// the caller must close, and a failed open becomes an Error.
			return SQLiteDatabase.openDatabase(context.getFileStreamPath(databaseName).getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		try {
			// Same as above but read-only; queryEntries closes the connection it gets from here.
			return SQLiteDatabase.openDatabase(context.getFileStreamPath(databaseName).getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new Error("database copy error");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase bd) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase bd, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		// Closes the held database, if one was set, before the helper's own close.
		if (database != null) {
			database.close();
		}
		super.close();
	}

	public void deleteOldDatabaseFile() {
		try {
			String deleteFile = context.getFileStreamPath(databaseName).getAbsolutePath();
			// Requires /files/ after the first character; every occurrence is replaced, so
			// …/files/busnum becomes …/databases/busnum.
			if (deleteFile.indexOf("/files/") > 0) {
				deleteFile = deleteFile.replace("/files/", "/databases/");
				new File(deleteFile).delete();
			}
		} catch (SQLiteException e) {};
	}

}
