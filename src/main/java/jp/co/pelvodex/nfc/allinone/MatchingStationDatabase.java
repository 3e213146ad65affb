/*
 * Keeps a copy of a bundled SQLite asset in the app's private file area and maps a zone (route)
 * code, boarding station, alighting station and date to another zone code using the tables
 * norikae, kyoyu and doitsu. Every query first calls ensureDatabase, which removes a same-named
 * file under /databases/, lets isVersionCurrent compare the copy's user_version with the static
 * databaseVersion, and recopies and stamps the asset when needed. The query then opens its own
 * read-only connection, tries both station orders and closes it. lookupZone chains norikae, kyoyu
 * and doitsu; lookupAnyZone uses the last two.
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

/**
 * 乗換駅・共有区間・同一乗車券の駅対応データベースへのアクセスクラス。
 */
public final class MatchingStationDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase database; 			///< データベース
	private Activity activity = null; 			///< アクセス元アクティビティ
	private static String databaseName = "matching_station";  ///< データベース名
	private static String assetName = "matching_station.db";  ///< アセット名
	/**
	 * Compared with the copied file's user_version by isVersionCurrent and written into that file
	 * by ensureDatabase; it stays 0 until a constructor sets it.
	 */
	private static int databaseVersion = 0; 	///< データベースバージョン


	/**
	 * 初期化・インスタンス化。
	 * @param _activity 呼び出し元アクティビティ
	 * @param _databaseVersion データベースバージョン
	 */
	public MatchingStationDatabase(Activity _activity, int _databaseVersion) {
		super(_activity, databaseName, null, _databaseVersion);
		// The version is static, so the most recently built instance sets it for every instance.
		activity = _activity;
		databaseVersion = _databaseVersion;
	}


	/**
	 * 同一乗車券データベースから以下の条件に一致するレコードを検索する。
	 * 条件は当該日・路線・乗車駅・降車駅の4つ。
	 * 該当するレコードがあれば対応する路線コードを返す(同一乗車券の場合)。
	 *
	 * @param date 当該日
	 * @param zone 路線コード
	 * @param fromStation 乗車駅
	 * @param toStation 降車駅
     * @return 同一乗車券の場合:対応する路線コード, その他の場合:-1
	 */
	public int queryDoitsu(int date, int zone, long fromStation, long toStation)
    {
        SQLiteDatabase database;
        // An Error thrown by ensureDatabase (failed copy) or getReadableDatabase (failed open) is
        // not an SQLException, so it propagates to the caller instead of producing -1.
        try {
    		ensureDatabase();
			database = getReadableDatabase();
		} catch (SQLException e) {
			return -1;
		}

        // 駅コードは4桁の16進数文字列として検索する
		Cursor cursor = database.rawQuery(
				"SELECT * FROM doitsu where zone1="+ zone
		            +" and station1='"+String.format("%04X", fromStation)+"'"
		            +" and station2='"+String.format("%04X", toStation)+"'"
				    +" and start<="+date+" and end>="+date+";", null);

        // The query pads each station code to at least four uppercase hex digits, e.g. 10 becomes
        // '000A' and 0x1A2B becomes '1A2B'; start and end are inclusive bounds, and only the first
        // matching row is used.
        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone2");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
		}
		// Only the cursor is closed here, because the same connection is reused for the reversed
		// lookup and closed on each return path below.
		cursor.close();

		// 乗車駅と降車駅を入れ替える
		cursor = database.rawQuery(
				"SELECT * FROM doitsu where zone2=" + zone
					+ " and station2='" + String.format("%04X", fromStation) + "'"
					+ " and station1='" + String.format("%04X", toStation) + "'"
                    +" and start<="+date+" and end>="+date+";", null);

        // In the reversed row the given zone is zone2, so the answer comes from zone1; e.g. a row
        // (zone1=3, station1='0010', zone2=7, station2='0020') maps zone 3 from 0x10 to 0x20 to 7,
        // and zone 7 from 0x20 to 0x10 to 3.
        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone1");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
        }
        cursor.close();
        database.close();

        return -1;
    }


	/**
	 * 共有区間データベースから以下の条件に一致するレコードを検索する。
	 * 条件は当該日・路線・乗車駅・降車駅の4つ。
	 * 該当するレコードがあれば対応する路線コードを返す(共有区間)。
	 *
	 * @param date 当該日
	 * @param zone 路線コード
	 * @param fromStation 乗車駅
	 * @param toStation 降車駅
	 * @return 該当する場合:対応する路線コード, その他の場合:-1
	 */
	public int queryKyoyu(int date, int zone, long fromStation, long toStation)
	{
        // Same two-pass lookup as queryDoitsu, against the kyoyu table.
        SQLiteDatabase database;
        try {
			ensureDatabase();
			database = getReadableDatabase();
		} catch (SQLException e) {
			return -1;
		}

        // 駅コードは4桁の16進数文字列として検索する
		Cursor cursor = database.rawQuery(
				"SELECT * FROM kyoyu where zone1="+ zone
		            +" and station1='"+String.format("%04X", fromStation)+"'"
		            +" and station2='"+String.format("%04X", toStation)+"'"
		            +" and start<="+date+" and end>="+date+";", null);

        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone2");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
        }
        cursor.close();

		// 乗車駅と降車駅を入れ替える
		cursor = database.rawQuery(
				"SELECT * FROM kyoyu where zone2="+ zone
		            +" and station2='"+String.format("%04X", fromStation)+"'"
		            +" and station1='"+String.format("%04X", toStation)+"'"
                    +" and start<="+date+" and end>="+date+";", null);

        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone1");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
        }
        cursor.close();
        database.close();

        return -1;
    }


	/**
	 * 乗換駅データベースから以下の条件に一致するレコードを検索する。
	 * 条件は当該日・路線・乗車駅・降車駅の4つ。
	 * 該当するレコードがあれば対応する路線コードを返す。
	 *
	 * @param date 当該日
	 * @param zone 路線コード
	 * @param fromStation 乗車駅
	 * @param toStation 降車駅
	 * @return 該当する場合:対応する路線コード, その他の場合:-1
	 */
	public int queryNorikae(int date, int zone, long fromStation, long toStation)
	{
        // Same two-pass lookup as queryDoitsu, against the norikae table, which lookupZone tries
        // before kyoyu and doitsu.
        SQLiteDatabase database;
        try {
			ensureDatabase();
			database = getReadableDatabase();
		} catch (SQLException e) {
			return -1;
		}

        // 駅コードは4桁の16進数文字列として検索する
		Cursor cursor = database.rawQuery(
				"SELECT * FROM norikae where zone1="+ zone
		            +" and station1='"+String.format("%04X", fromStation)+"'"
		            +" and station2='"+String.format("%04X", toStation)+"'"
		            +" and start<="+date+" and end>="+date+";", null);

        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone2");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
        }
        cursor.close();

		// 乗車駅と降車駅を入れ替える
		cursor = database.rawQuery(
				"SELECT * FROM norikae where zone2="+ zone
		            +" and station2='"+String.format("%04X", fromStation)+"'"
		            +" and station1='"+String.format("%04X", toStation)+"'"
                    +" and start<="+date+" and end>="+date+";", null);

        if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex("zone1");
			int newZone = cursor.getInt(column_index);
			cursor.close();
			database.close();
            return newZone;
        }
        cursor.close();
        database.close();

        return -1;
    }


	/**
	 * アセットのデータベースファイルをアプリのファイル領域へコピーする。
	 * @throws IOException コピーに失敗
	 */
	public void copyFromAssets() throws IOException
	{
		// Overwrites any same-named file in the app's private file area, which is where
		// getReadableDatabase and isVersionCurrent open it, not the helper's database folder.
		InputStream ins = activity.getAssets().open(assetName);
		try {
			FileOutputStream outs = activity.openFileOutput(databaseName, Context.MODE_PRIVATE);
			try {
				byte[] buffer = new byte[1024];
				int size;
				// Copies in 1024-byte chunks until read returns -1 at end of stream; the nested
				// finally blocks close the output before the input even when a write throws.
				while ((size = ins.read(buffer)) > 0) {
					outs.write(buffer, 0, size);
				}
				outs.flush();
			} finally {
				outs.close();
			}
		} finally {
			ins.close();
		}
	}


    /**
     * ファイル領域のデータベースのパスの "/files/" を "/databases/" に置き換えたパスに
     * 同名のファイルがあれば削除する。
     */
    public void deleteLegacyDatabase()
    {
        try {
            // Swaps the folder name in the file-area path, e.g. .../files/matching_station becomes
            // .../databases/matching_station; the indexOf test needs "/files/" after the first
            // character, and the result of delete is not checked, so a missing file is not an
            // error.
            String dirtyName = activity.getFileStreamPath(databaseName).getAbsolutePath();
            if (dirtyName.indexOf("/files/") > 0) {
                String cleanName = dirtyName.replace("/files/", "/databases/");
                new File(cleanName).delete();
            }
        } catch (SQLiteException e) {

        }
    }


    /**
     * DBが存在しないかバージョンが異なる場合、アセットからコピーしてバージョンを設定する。
     * コピーに失敗した場合は Error を投げる。
     */
	public void ensureDatabase()
	{
        // "/databases/" 側に残った古いDBを削除
        deleteLegacyDatabase();

        // isVersionCurrent has already deleted an outdated file, so in both the missing and the
        // outdated case the copy below writes a fresh file.
        if (isVersionCurrent() == false) {
            try {
    			copyFromAssets();
                SQLiteDatabase db = null;
                String name;
                try {
                    name = activity.getFileStreamPath(databaseName).getAbsolutePath();
                    // The asset carries its own user_version; stamping databaseVersion makes the
                    // next isVersionCurrent return true, otherwise the file would be deleted and
                    // recopied on each query. A SQLiteException here is swallowed and leaves the
                    // asset's version in place.
                    db = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.OPEN_READWRITE);
                    if (db != null) {
                        // コピーしたDBに現在のバージョンを設定する
                        db.setVersion(databaseVersion);
                        db.close();
                    }
                } catch (SQLiteException e) {
                }
    		} catch (IOException e) {
    			// A failed copy becomes an unchecked Error, which the query methods' SQLException
    			// handlers do not catch.
    			throw new Error("database copy error");
    		}
        }
	}


	@Override
	public synchronized void close()
	{
		if (database != null) {
			database.close();
		}
		super.close();
	}


	/**
	 * ファイル領域のデータベースを読み取り専用で開く。
	 */
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
        // Opens the file-area copy directly instead of through the helper, so each call returns a
        // new connection the caller must close; a missing or unreadable file surfaces as an Error.
        SQLiteDatabase ret;
        String name;
        try {
            name = activity.getFileStreamPath(databaseName).getAbsolutePath();
            ret = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            throw new Error("database copy error");
        }
        return ret;
	}


	@Override
	public SQLiteDatabase getWritableDatabase()
	{
        SQLiteDatabase ret;
        String name;
        try {
            name = activity.getFileStreamPath(databaseName).getAbsolutePath();
            ret = SQLiteDatabase.openDatabase(name, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            throw new Error("database copy error");
        }

		return ret;
	}


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// DBはアセットからコピーするため、ここでは何もしない
	}


	/**
	 * Versions are handled by isVersionCurrent and ensureDatabase, which replace the whole file
	 * rather than migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}


	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}


    /**
     * Identical stations return the input zone without touching the database; otherwise kyoyu then
     * doitsu, returning the first zone found or -1. A found zone of 0 counts, since the test is >=
     * 0; e.g. kyoyu gives -1 and doitsu gives 5, so the result is 5.
     */
    public int lookupAnyZone(int date, int zone, long fromStation, long toStation)
    {
        if (fromStation == toStation) {
            return zone;
        }

        int newZone = queryKyoyu(date, zone, fromStation, toStation);
        if (newZone >= 0) {
            return newZone;
        }
        newZone = queryDoitsu(date, zone, fromStation, toStation);
        if (newZone >= 0) {
            return newZone;
        }
		else {
            return -1;
        }
    }


    /**
     * In the worst case three tables are queried, each call rechecking the version and reopening
     * the database.
     */
    public int lookupZone(int date, int zone, long fromStation, long toStation)
    {
        if (fromStation == toStation) {
            return zone;
        }

        int newZone = queryNorikae(date, zone, fromStation, toStation);
        if (newZone >= 0) {
            return newZone;
        }

        return lookupAnyZone(date, zone, fromStation, toStation);
    }

    /**
     * Returns false when the file cannot be opened, e.g. before the first copy, or when its
     * user_version differs from databaseVersion; in that second case it also deletes the file,
     * e.g. version 3 against databaseVersion 4, so the caller must recopy before querying.
     */
    public boolean isVersionCurrent()
    {
		boolean ret = true;
        String path = "";
        SQLiteDatabase db = null;

        try {
            path = activity.getFileStreamPath(databaseName).getAbsolutePath();
            db = SQLiteDatabase.openDatabase(path,
                        null,
                        SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // DB無しの場合もあり得る
        }

        if (db == null) {
            return false;
        }
        int v = db.getVersion();
        db.close();

		if (v != databaseVersion) {
            // バージョンが異なる場合はDBファイルを削除する
            new File(path).delete();
			ret = false;
		}

        return ret;
    }

}
