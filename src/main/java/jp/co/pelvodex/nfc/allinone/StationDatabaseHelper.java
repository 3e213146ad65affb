/*
 * Looks up station records by area and code in a SQLite file kept in the app's files directory,
 * not the helper's default location. Every queryStations call that reaches the database first runs
 * prepareDatabase. That step deletes any copy in the databases directory, compares the stored
 * version with the static version, and on mismatch recopies the two assets and stamps the version.
 * The overridden getReadableDatabase and getWritableDatabase open that file directly, so the
 * schema comes only from the assets and the lifecycle callbacks do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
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
 * Reads stations from a SQLite file in the files directory, built from two asset parts. The
 * version is static, so the most recently constructed helper sets it for every instance.
 */
public final class StationDatabaseHelper extends SQLiteOpenHelper {

	private Activity activity;
	private static String databaseName = "station";
	private static String assetName1 = "station.db1";
	private static String assetName2 = "station.db2";
	private static int version;
	
	private SQLiteDatabase database;
	
	// コンストラクタ
	public StationDatabaseHelper(Activity activity, int version) {
		super(activity, databaseName, null, version);
		this.activity = activity;
		StationDatabaseHelper.version = version;
	}

	// データのオブジェクトに追加するだけ
	// エラー時もデータのオブジェクトを返す（ID項目は必ず設定されている）
	public ArrayList<CardData.BusStop> queryStations(int servicecode, int stationcode, int date, boolean debug) {
		
		ArrayList<CardData.BusStop> results = new ArrayList<CardData.BusStop>();
		
		// Code 0 gets a placeholder without touching the database: enterprise is null and the text
		// fields are "\0" rather than null.
		if(stationcode == 0) {
			CardData.BusStop element = new CardData.BusStop();
			// エラー時データの入れ方
			element.id = String.format("%X-%04X", servicecode, stationcode);
			element.enterprise = null;
			element.line = "\0";
			element.name = "\0";
			element.subName = "\0";
			results.add(element);
			return results;
		}
		
		// If preparing the file throws SQLException, the placeholder has null text fields instead.
		try {
			prepareDatabase();
		} catch (SQLException se) {
			se.printStackTrace();
			CardData.BusStop element = new CardData.BusStop();
			element.id = String.format("%X-%04X", servicecode, stationcode);
			element.enterprise = null;
			element.line = null;
			element.name = null;
			element.subName = null;
			results.add(element);
			return results;
		}																// データベースの準備
		SQLiteDatabase database = getReadableDatabase();
		CardData.BusStop element = null;
		Cursor cursor = null;
		// The first query runs only for a nonnegative servicecode. area is compared with its
		// decimal text, while _id uses four-digit uppercase hex, so stationcode 255 becomes
		// '00FF'. date must lie within start..end inclusive, and idx must be nonnegative.
		if(servicecode >= 0) {
			cursor = database.rawQuery(
					"SELECT * FROM " + databaseName +
					" where area='" + servicecode +
					"' and _id='" +
					String.format("%04X", stationcode) +
					"' and idx>=0" +
					" and start<=" + date +
					" and end>=" + date + ";"
					, null);
			if(cursor.moveToFirst()) {
				do {
					element = new CardData.BusStop();									// データの入れ物を準備
					// The id uses hex for both parts, so servicecode 10 and stationcode 255 give
					// "A-00FF".
					element.id = String.format("%X-%04X", servicecode, stationcode);				// 事業者 + ID
					element.idx = cursor.getString(cursor.getColumnIndex("idx"));
					element.enterprise = cursor.getString(cursor.getColumnIndex("enterprise"));		// 会社 名前
					element.line = cursor.getString(cursor.getColumnIndex("line"));		// 路線名
					element.name = cursor.getString(cursor.getColumnIndex("name"));	// 駅名前
					element.subName = cursor.getString(cursor.getColumnIndex("subname"));
					element.suppleName = cursor.getString(cursor.getColumnIndex("supplename"));
					element.area = cursor.getString(cursor.getColumnIndex("area"));	// 地域
					element.vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));	// 車種
					element.ekiNumber = cursor.getString(cursor.getColumnIndex("ekinumber"));
					element.kanaName = cursor.getString(cursor.getColumnIndex("kananame"));
					element.kanaSubName = cursor.getString(cursor.getColumnIndex("kanasubname"));
					element.kanaSuppleName = cursor.getString(cursor.getColumnIndex("kanasupplename"));
					element.romaName = cursor.getString(cursor.getColumnIndex("romaname"));
					element.romaSubName = cursor.getString(cursor.getColumnIndex("romasubname"));
					element.address = cursor.getString(cursor.getColumnIndex("address"));
					element.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
					element.code = String.format("%04X", stationcode);										// ID
					// Only element 0 of an AppHelper.FieldSplitter over the name is kept, and an
					// empty enterprise, line or name becomes null.
					element.name = new AppHelper.FieldSplitter(element.name).get(0);
					if(element.enterprise.length() == 0) element.enterprise = null;									// デフォルトは受け付けない
					if(element.line.length() == 0) element.line = null;
					if(element.name.length() == 0) element.name = null;
					// For area 0 and code 0x531, rows whose name starts with U+32F7 are kept only
					// on HolidayCalendar holidays. A continue inside a do-while still reaches
					// moveToNext, so the scan goes on.
					if(servicecode == 0 && stationcode == 0x531) {
						int[] sdymd = MainActivity.nfcReader.splitDate(date);
						HolidayCalendar cal = new HolidayCalendar();
						if(!cal.isHoliday(sdymd[0], sdymd[1], sdymd[2]) && element.name.substring(0, 1).equals("\u32f7")) continue; 
					}
					results.add(element);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}	// 事業者指定があれば
		// The retry without area runs only when the first search found nothing and debug is false.
		// The id then takes the row's own area, so area "3" gives "3-00FF".
		if((results.size() == 0) && !debug){
			// 事業者で見つからなかった場合、駅コードだけで探す
			
			cursor = database.rawQuery(
					"SELECT * FROM " + databaseName +		// データベース指定
					" where _id='" +							// ID
					String.format("%04X", stationcode) +
					"' and idx>=0" +
					" and start<=" + date +								// 日付始
					" and end>=" + date + ";"							// 日付終
					, null);
			if(cursor.moveToFirst()) {
				do {
					element = new CardData.BusStop();										// データの入れ物を準備
					element.idx = cursor.getString(cursor.getColumnIndex("idx"));
					element.enterprise = cursor.getString(cursor.getColumnIndex("enterprise"));		// 会社 名前
					element.line = cursor.getString(cursor.getColumnIndex("line"));		// 路線名
					element.name = cursor.getString(cursor.getColumnIndex("name"));	// 駅名前
					element.subName = cursor.getString(cursor.getColumnIndex("subname"));
					element.suppleName = cursor.getString(cursor.getColumnIndex("supplename"));
					element.area = cursor.getString(cursor.getColumnIndex("area"));	// 地域
					element.vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));	// 車種
					element.ekiNumber = cursor.getString(cursor.getColumnIndex("ekinumber"));
					element.kanaName = cursor.getString(cursor.getColumnIndex("kananame"));
					element.kanaSubName = cursor.getString(cursor.getColumnIndex("kanasubname"));
					element.kanaSuppleName = cursor.getString(cursor.getColumnIndex("kanasupplename"));
					element.romaName = cursor.getString(cursor.getColumnIndex("romaname"));
					element.romaSubName = cursor.getString(cursor.getColumnIndex("romasubname"));
					element.address = cursor.getString(cursor.getColumnIndex("address"));
					element.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
					element.id = element.area + String.format("-%04X", stationcode);					// 事業者が決まるので格納
					element.code = String.format("%04X", stationcode);								// ID
					element.name = new AppHelper.FieldSplitter(element.name).get(0);
					// The kana name column is split: its first part becomes kanaName and its
					// second becomes kanaSubName.
					AppHelper.FieldSplitter sp = new AppHelper.FieldSplitter(element.kanaName);
					element.kanaName = sp.get(0);
					element.kanaSubName = sp.get(1);
					if(element.enterprise.length() == 0) element.enterprise = null;
					if(element.line.length() == 0) element.line = null;
					if(element.name.length() == 0) element.name = null;
					if(element.area.equals("0") && stationcode == 0x531) {
						int[] sdymd = MainActivity.nfcReader.splitDate(date);
						HolidayCalendar cal = new HolidayCalendar();
						if(!cal.isHoliday(sdymd[0], sdymd[1], sdymd[2]) && element.name.substring(0, 1).equals("\u32f7")) continue; 
					}
					results.add(element);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} if((results.size() == 0)) {
			element = new CardData.BusStop();
			element.id = String.format("%X-%04X", servicecode, stationcode);
			element.code = String.format("%04X", stationcode);
			results.add(element);
		}
		database.close();
		return results;
	}
	
	/**
	 * Returns true when the files-directory copy opens read-only and its stored version equals the
	 * static version. A file that cannot be opened gives false and stays in place; a version
	 * mismatch deletes the file before the recopy.
	 */
	public boolean isCurrent() {
		
		SQLiteDatabase db = null;
		String dbFilePath = "";
		try {
			dbFilePath = activity.getFileStreamPath(databaseName).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException se) {
			;
		}
		if(db == null) return false;		// データベースを開けなかった場合
		int ver0 = db.getVersion();
		int ver1 = version;
		
    	db.close();
    	if(ver0 == ver1) return true;
    	
    	File deleteTarget = new File(dbFilePath);
    	deleteTarget.delete();

    	return false;
	}

    /**
     * Writes station.db1 and then station.db2 back to back into one private file, so the order of
     * the assets matters. MODE_PRIVATE replaces any existing content, and both streams are closed
     * even when a read or write fails.
     */
    public void copyFromAssets() throws IOException {
    	FileOutputStream os = activity.openFileOutput(databaseName, Activity.MODE_PRIVATE);
		try {
			InputStream is = activity.getAssets().open(assetName1);
			byte[] buffer = new byte[1024];
			int size;
			try {
				while ((size = is.read(buffer)) > 0) {
					os.write(buffer, 0, size); //読み込みサイズ分書き込む
				}
			} finally {
				is.close();
			}
			is = activity.getAssets().open(assetName2);
			try {
				while ((size = is.read(buffer)) > 0) {
					os.write(buffer, 0, size); //読み込みサイズ分書き込む
				}
			} finally {
				is.close();
			}
			os.flush();
		} finally {
			os.close();
		}
    }

    /**
     * Removes the databases-directory copy, recopies only when isCurrent fails, then stamps the
     * version so the next isCurrent matches. A failed copy becomes an Error. A failed stamp is
     * ignored, which makes the next call copy again.
     */
    public void prepareDatabase() {
    	deleteOldDatabase();
    	if(!isCurrent()) {
    		try {
    			copyFromAssets();
    			try {
    				SQLiteDatabase tempdb = SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    				if(tempdb != null) {
    					tempdb.setVersion(version);
    					tempdb.close();
    				}
    			} catch(SQLiteException se) {
    				;
    			}
    		} catch (IOException e) {
    			throw new Error("database copy error");		// exit
    		}
    	}
    }

	/**
	 * The schema and data come from the copied assets, so there is nothing to create here, and the
	 * same holds for upgrade and downgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 何もしない
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 何もしない
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 何もしない
	}

	/**
	 * Closes the database field if it is set, then the helper; queryStations opens and closes its
	 * own local handle.
	 */
	public synchronized void close() {
		if(database != null)
			database.close();
		super.close();
	}

    /**
     * Derives the helper's default path by swapping /files/ for /databases/, so …/files/station
     * becomes …/databases/station, and deletes any file there.
     */
    public void deleteOldDatabase() {
    	try {
    		String dbFilePath = activity.getFileStreamPath(databaseName).getAbsolutePath();
    		if(dbFilePath.indexOf("/files/") > 0) {
    			String newFilePath = dbFilePath.replace("/files/", "/databases/");
        		File deleteTarget = new File(newFilePath);
        		deleteTarget.delete();
    		}
    	} catch(SQLiteException se) {
			;
		}    		
    }

	/**
	 * Opens the files-directory copy read-only instead of the helper's own location; a failure to
	 * open becomes an Error rather than an exception.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		try {
			return SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			throw new Error("database copy error"); // exit
		}
	}

	/**
	 * The same as getReadableDatabase, but opens the file read-write.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		try {
			return SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			throw new Error("database copy error"); // exit
		}
	}
}
