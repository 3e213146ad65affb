/*
 * Answers lookups in a ticket-vendor SQLite database that is shipped as an app asset and copied
 * into the app's files directory. ensureDatabase first deletes a file at the matching
 * databases-directory path, then checks the copied file's version against the static dbVersion. If
 * the copy is stale or missing, it copies the asset over it and writes the version into the new
 * file. queryTickets prepares the file that way, runs one SELECT with hex-formatted station and
 * machine numbers, and maps each row to a FareRecord. getReadableDatabase and getWritableDatabase
 * open that file directly, so SQLiteOpenHelper's create and upgrade callbacks play no part.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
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

/**
 * 券売機データベースアクセスクラス
 */
public final class TicketVendorDbHelper extends SQLiteOpenHelper {

	/**
	 * データベース名
	 */
  private static String dbName = "ticket_vendor";
  /**
   * The asset is copied to a file named dbName, and dbName is also the table name used in
   * queryTickets.
   */
  private static String assetName = "ticket_vendor.db";
	/**
	 * データベースのバージョン番号（アセットと連動）
	 */
  private static int dbVersion = 0;
	/**
	 * 画面のアクティビティ
	 */
  private Activity activity;

  /**
   * コンストラクタ
   * @param ac アクティビティ
   */
  public TicketVendorDbHelper(
    Activity ac, int version) {
    // The version passed here is also stored in dbVersion, which isCopyCurrent and ensureDatabase
    // compare against and write into the file.
    super(
      ac,
      dbName,
      null,
      version);
    // dbVersion is static, so the most recently constructed helper sets it for every instance.
    activity = ac;
    dbVersion = version;
  }

  /**
   * データベースの問い合わせ
   *
   * @param area 地区指定
   * @param station 駅コード
   * @param deviceno 券売機番号
   * @param proctime 処理日時
   * @param anydistrict 地区無指定フラグ
   * @return 問い合わせ結果
   */
  public ArrayList<CardData.FareRecord> queryTickets(int area, int station, long deviceno, int proctime, boolean anydistrict) {
    // Always returns a list and never null: empty on a negative area or a failed open, and holding
    // a single all-null record when neither station nor machine number was read.
    ArrayList<CardData.FareRecord> records = new ArrayList<CardData.FareRecord>();

    // 券売機番号が読み出せなかった場合は無指定に対する特殊レコードを返す
    if (station == 0 && deviceno == 0L) {
      CardData.FareRecord rec = new CardData.FareRecord();
      rec.enterprise = null;
      rec.line = null;
      rec.lineInfo = null;
      rec.name = null;
      rec.paidArea = null;
      rec.paidAreaEn = null;
      rec.gateName = null;
      records.add(rec);
      return records;
    }

    // 地区コードが使用外の値の場合は中断
    if (area < 0) {
      return records;
    }

    SQLiteDatabase db = null;
    try {
      // IOException を捕捉できるようにするための記述
      if (false) {
        throw (IOException) null;
      }
      // データベースの準備
      ensureDatabase();
      db = this.getReadableDatabase();
    } catch (IOException e) {
      Log.e("GATE", "IOException:" + e);
      return records;
    } catch (SQLException e) {
      e.printStackTrace();
      Log.e("GATE", "SQLException:" + e);
      return records;
    }

    String queryBase = "SELECT * FROM " + dbName + " where ";
    if (!anydistrict) {
      // With anydistrict set, the area condition is left out and matches from any area are
      // returned.
      queryBase += "area='" + area + "' and ";
    }
    // Codes are matched as four-digit uppercase hex, e.g. station 0x1A2 as '01A2' and machine 15
    // as '000F'; proctime must lie within start..end, with both ends included.
    String query = queryBase +
      "station='" + String.format("%04X", station) + "' and " +
      "idx>=0 and " +
      "machineno='" + String.format("%04X", deviceno) + "' and " +
      "start<=" + proctime + " and " +
      "end>=" + proctime + ";";
    Cursor c = db.rawQuery(query, null);
    if (c.moveToFirst()) {
      do {
        CardData.FareRecord rec = new CardData.FareRecord();
        rec.index = c.getString(c.getColumnIndex("idx"));
        rec.area = c.getString(c.getColumnIndex("area"));
        rec.enterprise = c.getString(c.getColumnIndex("enterprise"));
        rec.line = c.getString(c.getColumnIndex("line"));
        rec.name = c.getString(c.getColumnIndex("name"));
        rec.subName = c.getString(c.getColumnIndex("subname"));
        rec.supplementName = c.getString(c.getColumnIndex("supplename"));
        rec.vehicle = c.getString(c.getColumnIndex("vehicle"));
        rec.stationNumber = c.getString(c.getColumnIndex("ekinumber"));
        rec.paidArea = c.getString(c.getColumnIndex("paidarea"));
        rec.paidAreaEn = c.getString(c.getColumnIndex("paidareaen"));
        rec.gateName = c.getString(c.getColumnIndex("gatename"));
        rec.gateNumber = c.getString(c.getColumnIndex("gatenum"));
        // Date columns are zero-padded to eight digits, so 20150307 stays as it is and 0 becomes
        // "00000000".
        rec.startDate = String.format("%08d", c.getInt(c.getColumnIndex("start")));
        rec.endDate = String.format("%08d", c.getInt(c.getColumnIndex("end")));
        rec.lastCheck = String.format("%08d", c.getInt(c.getColumnIndex("lastchk")));
        // For example, area "3" with station 0x1A2 and machine 15 gives the key "3-01A2-000F".
        rec.key = String.format("%s-%04X-%04X", rec.area, station, deviceno);
        // Only element 0 of the split name is kept.
        rec.name = new AppHelper.FieldSplitter(rec.name).get(0);
        // Empty strings become null, the same form the placeholder record uses for a missing name,
        // line or enterprise.
        if (rec.enterprise.length() == 0) {
          rec.enterprise = null;
        }
        if (rec.line.length() == 0) {
          rec.line = null;
        }
        if (rec.name.length() == 0) {
          rec.name = null;
        }
        records.add(rec);
      } while (c.moveToNext());
    }
    c.close();
    db.close();
    return records;
  }

  // データベースが最新か判定
  public boolean isCopyCurrent() {

    String path = "";
    SQLiteDatabase db = null;

    try {
      path = activity.getFileStreamPath(dbName).getAbsolutePath();
      db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {
      db = null;
    }

    if (db == null) {
      return false;
    }
    int ver = db.getVersion();
    if (ver == dbVersion) {
      db.close();
      return true;
    }
    db.close();
    File copiedFile = new File(path);
    copiedFile.delete();
    return false;
  }

  // アセットからデータベースをコピー
  public void copyFromAssets() throws IOException {

    // Copies in 1 KB chunks; mode 0 opens the file in private mode and overwrites any earlier
    // content. A read result of -1 at end of stream, or 0, ends the loop.
    InputStream is = activity.getAssets().open(assetName);
    try {
      FileOutputStream os = activity.openFileOutput(dbName, 0);
      try {

        byte[] buff = new byte[1024];
        while (true) {
          int len = is.read(buff);
          if (len <= 0) {
            break;
          }
          os.write(buff, 0, len);
        }
        os.flush();
      } finally {
        os.close();
      }
    } finally {
      is.close();
    }
  }

  // データベースが準備できているか
  public void ensureDatabase() {
    // The copy is stamped with dbVersion, so the next isCopyCurrent call sees it as current and no
    // second copy is made; a failed copy is raised as Error.
    deleteOldDatabase();

    if (!isCopyCurrent()) {
      try {
        copyFromAssets();
        try {
          SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
          if (db != null) {
            db.setVersion(dbVersion);
            db.close();
          }
        } catch (SQLiteException e) {
        }
      } catch (IOException e1) {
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

  // 古いデータベースファイルが残っていれば削除
  public void deleteOldDatabase() {
    try {
      String path = activity.getFileStreamPath(dbName).getAbsolutePath();
      // For example, ".../files/ticket_vendor" maps to ".../databases/ticket_vendor", the location
      // SQLiteOpenHelper uses by default.
      if (path.indexOf("/files/") > 0) {
        String OldDatabasePath = path.replace("/files/", "/databases/");
        File oldFile = new File(OldDatabasePath);
        oldFile.delete();
      }
    } catch (SQLiteException e) {
    }
  }

  private SQLiteDatabase database;

  @Override
  // 読み取り用データベースを取得
  public SQLiteDatabase getReadableDatabase() {
    try {
      // Each call opens a new read-only handle on the files-directory copy, which the caller must
      // close, as queryTickets does; an open failure is raised as Error.
      return SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {
      throw new Error("database copy error");
    }
  }

  @Override
  // 書き取り用データベースを取得
  public SQLiteDatabase getWritableDatabase() {
    try {
      return SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    } catch (SQLiteException e) {
      throw new Error("database copy error");
    }
  }

  // 未使用
  @Override
  public void onCreate(SQLiteDatabase arg0) {
  }

  // 未使用
  @Override
  public void onDowngrade(SQLiteDatabase arg0, int arg1, int arg2) {
  }

  // 未使用
  @Override
  public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
  }
}
