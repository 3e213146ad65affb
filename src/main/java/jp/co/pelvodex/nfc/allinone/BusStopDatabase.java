/*
 * Supplies stop records for an operator code and stop code by querying a SQLite file that is
 * assembled on demand from nine asset parts. queryStops first calls prepareDatabase. That removes
 * any copy under the databases directory, checks the file in the app files directory against the
 * static version, and, if it is missing or stale, concatenates the parts into it and stamps the
 * version. Only then is the file opened read-only. A lookup tries an exact stop valid on the given
 * date, then an operator-level row under stop id "0000", and finally falls back to a bare entry
 * that carries just the formatted codes.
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

// 停留所情報データベースクラス
public final class BusStopDatabase extends SQLiteOpenHelper {
    /**
     * Per instance. The version is static, so the most recently constructed instance sets the
     * version for all instances.
     */
    private Activity activity;
    /**
     * Used both as the file name in the app files directory and as the table name in every query.
     */
    private static String DATABASE_NAME = "busstop";
    private static int databaseVersion;
    /**
     * copyDatabaseFromAssets writes these parts back to back, from 01 to 09, into a single file,
     * so the order of the parts is the order of the bytes.
     */
    private final String dataFileName1 = "busstop.db01";
    private final String dataFileName2 = "busstop.db02";
    private final String dataFileName3 = "busstop.db03";
    private final String dataFileName4 = "busstop.db04";
    private final String dataFileName5 = "busstop.db05";
    private final String dataFileName6 = "busstop.db06";
    private final String dataFileName7 = "busstop.db07";
    private final String dataFileName8 = "busstop.db08";
    private final String dataFileName9 = "busstop.db09";
    private SQLiteDatabase database;

    // コンストラクタ
    public BusStopDatabase(Activity activity, int dbVersion) {
        // The name and version go to SQLiteOpenHelper, but the overridden getReadableDatabase and
        // getWritableDatabase open the files-directory copy themselves and never go through the
        // helper's own open path.
        super(activity, DATABASE_NAME, null, dbVersion);

        // Activityを設定
        this.activity = activity;

        // バージョンを設定
        BusStopDatabase.databaseVersion = dbVersion;
    }

    // DBから停留所リストを取得
    public ArrayList<CardData.BusStop> queryStops(boolean isBus, int entityCode, boolean isSymbols, long stopCode, int nowDate) {
        // 停留所リスト
        ArrayList<CardData.BusStop> busStopList = new ArrayList<CardData.BusStop>();

        // 事業者コードを16進文字列に変換
        String entityIdHex;
        String entityCodeHex;
        // Codes up to 0xFFFF become four hex digits. For example, operator 0x1234 gives entid
        // "1234", and for a bus with stop 0x56 it gives label "1234-0056". Operator 0x0D2A pads
        // the stop to five digits, giving "0D2A-00056". Non-bus labels carry only the stop code.
        if (entityCode <= 0xFFFF) {
            entityIdHex = String.format("%04X", entityCode);
            if (isBus == true) {
                // バスの場合
                if (entityCode == 0x0D2A) {
                    entityCodeHex = String.format("%04X-%05X", entityCode, stopCode);
                } else {
                    entityCodeHex = String.format("%04X-%04X", entityCode, stopCode);
                }
            } else {
                // バス以外の場合
                entityCodeHex = String.format("%04X", stopCode);
            }
        } else {
            // Larger operator codes keep only their low 12 bits behind a Z, so 0x12345 becomes
            // "Z345". The label is then the stop code alone, even for buses.
            entityIdHex = String.format("Z%03X", entityCode & 0x0FFF);
            entityCodeHex = String.format("%04X", stopCode);
        }

        // 指定時はコードをIDに変換
        if (isSymbols == true) {
            // Only the id used in the query is converted; both labels above were already built
            // from the raw code.
            stopCode = MainActivity.nfcReader.toBcd(stopCode);
        }

        SQLiteDatabase database;
        // prepareDatabase must run first, so that the file exists and carries the current version
        // before it is opened.
        try {
            // データベースファイルを作成
            this.prepareDatabase();

            // データベースをオープン
            database = this.getReadableDatabase();

        } catch (SQLException e) {
            // SQL例外の場合、停留所なしの情報を作成
            e.printStackTrace();
            // The caller still gets one entry, whose label is the formatted code and whose kind is
            // empty. Every path that returns adds at least one entry, so the returned list is
            // never empty.
            CardData.BusStop busStop;
            busStop = new CardData.BusStop();
            busStop.label = entityCodeHex;
            busStop.company1 = null;
            busStop.line = null;
            busStop.name = null;
            busStop.subName = null;
            busStop.kind = "";
            busStopList.add(busStop);
            return busStopList;
        }

        // 停留所IDを16進文字列に変換
        String stopIdHex;
        // Ids above 0xFFFF get eight digits (0x12345 gives "00012345"). Otherwise they get four
        // digits, or five for operator 0x0D2A, matching the label's padding.
        if (stopCode > 0xFFFF) {
            stopIdHex = String.format("%08X", stopCode);
        } else {
            if (entityCode == 0x0D2A) {
                stopIdHex = String.format("%05X", stopCode);
            } else {
                stopIdHex = String.format("%04X", stopCode);
            }
        }

        // SQLクエリ文字列を生成
        StringBuilder queryBuilder = new StringBuilder();
        // Rows must have idx>=0 and a start-to-end range containing nowDate, and they come back in
        // idx order, so the list keeps that order.
        queryBuilder.append("SELECT * FROM ");
        queryBuilder.append(DATABASE_NAME);
        queryBuilder.append(" where entid='");
        queryBuilder.append(entityIdHex);
        queryBuilder.append("' and ");
        queryBuilder.append("_id='");
        queryBuilder.append(stopIdHex);
        queryBuilder.append("' and ");
        queryBuilder.append("idx>=0 and start<=");
        queryBuilder.append(nowDate);
        queryBuilder.append(" and end>=");
        queryBuilder.append(nowDate);
        queryBuilder.append(" ORDER BY idx;");
        String queryString = queryBuilder.toString();

        // クエリを実行
        Cursor cursor = database.rawQuery(queryString, null);

        // SQLから停留所リストを取得
        if (cursor.moveToFirst() == true) {
            // 検索結果ループ
            do {
                // 停留所リストに停留所情報を追加
                CardData.BusStop busStop = new CardData.BusStop();
                busStop.label = entityCodeHex;
                busStop.company1 = cursor.getString(cursor.getColumnIndex("enterprise1"));
                busStop.office = cursor.getString(cursor.getColumnIndex("eigyosyo"));
                busStop.company2 = cursor.getString(cursor.getColumnIndex("enterprise2"));
                // start and end are read as ints and zero-padded to eight digits.
                busStop.start = String.format("%08d", cursor.getInt(cursor.getColumnIndex("start")));
                busStop.end = String.format("%08d", cursor.getInt(cursor.getColumnIndex("end")));
                busStop.line = cursor.getString(cursor.getColumnIndex("line"));
                busStop.lineType = cursor.getString(cursor.getColumnIndex("keito"));
                busStop.name = cursor.getString(cursor.getColumnIndex("name"));
                busStop.subName = cursor.getString(cursor.getColumnIndex("subname"));
                busStop.suppleName = cursor.getString(cursor.getColumnIndex("supplename"));
                busStop.vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));
                busStop.index = cursor.getString(cursor.getColumnIndex("idx"));
                busStop.ekiNumber = cursor.getString(cursor.getColumnIndex("ekinumber"));
                busStop.kanaName = cursor.getString(cursor.getColumnIndex("kananame"));
                busStop.kanaSubName = cursor.getString(cursor.getColumnIndex("kanasubname"));
                busStop.kanaSuppleName = cursor.getString(cursor.getColumnIndex("kanasupplename"));
                busStop.romaName = cursor.getString(cursor.getColumnIndex("romaname"));
                busStop.romaSubName = cursor.getString(cursor.getColumnIndex("romasubname"));
                busStop.address = cursor.getString(cursor.getColumnIndex("address"));
                busStop.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                busStop.entityId = entityIdHex;
                busStop.stopId = stopIdHex;
                // The operator the row belongs to, as BusSearchHelper tests it.
                busStop.operatorCode = entityCode;

                // 停留所名を補正
                AppHelper.FieldSplitter splitter = new AppHelper.FieldSplitter(busStop.name);
                // Only the first field of the stored name is kept. An empty result becomes null,
                // matching the null name of the failure entry.
                busStop.name = splitter.get(0);
                if (busStop.name.length() == 0) {
                    busStop.name = null;
                }

                // ソートキーを空文字列に設定
                busStop.sortKey = "";

                // The loaders read the stop's code as id (BusStopRecordLoader), stopCode
                // (BusStopLoaderHelper) and idm (CardListLoader), and its vehicle kind as kind
                // (BusStopSearcher); only a found stop has them, so an unknown one ends their scans.
                busStop.id = stopIdHex;
                busStop.stopCode = stopIdHex;
                busStop.idm = stopIdHex;
                busStop.kind = busStop.vehicle;

                busStopList.add(busStop);

                // 次の行に処理を進める
            } while (cursor.moveToNext() == true);

        } else {
            // SQLクエリ文字列を生成
            StringBuilder targetBuilder = new StringBuilder();
            // No row matched the stop, so this looks for the operator's own row under _id "0000"
            // valid on nowDate, without the idx filter. That row supplies the company, office,
            // period and vehicle, with the line and name left empty.
            targetBuilder.append("SELECT * FROM ");
            targetBuilder.append(DATABASE_NAME);
            targetBuilder.append(" where entid='");
            targetBuilder.append(entityIdHex);
            targetBuilder.append("' and ");
            targetBuilder.append("_id='");
            targetBuilder.append("0000");
            targetBuilder.append("' and ");
            targetBuilder.append("start<=");
            targetBuilder.append(nowDate);
            targetBuilder.append(" and end>=");
            targetBuilder.append(nowDate);
            targetBuilder.append(";");
            String targetString = targetBuilder.toString();

            // クエリを実行
            Cursor cursor2 = database.rawQuery(targetString, null);

            // SQLから停留所情報を作成
            CardData.BusStop busStop;
            if (cursor2.moveToFirst() == true) {
                // 停留所リストに停留所情報を追加
                busStop = new CardData.BusStop();
                busStop.label = entityCodeHex;
                busStop.company1 = cursor2.getString(cursor2.getColumnIndex("enterprise1"));
                busStop.office = cursor2.getString(cursor2.getColumnIndex("eigyosyo"));
                busStop.company2 = cursor2.getString(cursor2.getColumnIndex("enterprise2"));
                busStop.start = String.format("%08d", cursor2.getInt(cursor2.getColumnIndex("start")));
                busStop.end = String.format("%08d", cursor2.getInt(cursor2.getColumnIndex("end")));
                busStop.vehicle = cursor2.getString(cursor2.getColumnIndex("vehicle"));
                busStop.entityId = entityIdHex;
                busStop.stopId = stopIdHex;
                busStop.line = "";
                busStop.name = "";
                busStop.kind = busStop.vehicle;

            } else {
                // Neither query matched, so the entry holds only the label, the two ids and an
                // empty kind.
                busStop = new CardData.BusStop();
                busStop.label = entityCodeHex;
                busStop.entityId = entityIdHex;
                busStop.stopId = stopIdHex;
                busStop.kind = "";
            }
            busStopList.add(busStop);

            // カーソルを閉じる
            cursor2.close();
        }

        // カーソルを閉じる
        cursor.close();

        // データベースを閉じる
        database.close();

        // Both cursors and the database opened above are closed before returning; the catch path
        // returns before anything is opened.
        return busStopList;
    }

    // データベースが最新かチェック
    public boolean isDatabaseCurrent() {
        String path = "";
        SQLiteDatabase checkDB = null;

        // データベースファイルをチェック
        try {
            // Any SQLiteException while opening, including a missing file, leaves checkDB null and
            // forces a copy.
            path = activity.getFileStreamPath(DATABASE_NAME).getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB == null) {
            // データベースファイルが存在しないなら、コピーが必要
            return false;
        }

        // バージョンをチェックし、一致しないなら、コピーが必要
        int version = checkDB.getVersion();
        // The comparison is against the version from the most recent constructor call, which is
        // shared by all instances.
        int newVersion = databaseVersion;
        checkDB.close();
        if (version == newVersion) {
            return true;
        }

        // 古いデータベースファイルを削除
        File file = new File(path);
        // A stale file is deleted before returning false, so the copy starts from nothing. The
        // result of File.delete is ignored.
        file.delete();

        return false;
    }

    // アセットからデータベースファイルにコピー
    public void copyDatabaseFromAssets() throws IOException {
        // ローカルのデータベースパスで出力ストリームを開く
        FileOutputStream out = activity.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);

        try {
            // assetsのデータベースファイルで入力ストリームを開く
            InputStream in1 = activity.getAssets().open(dataFileName1);

            // バッファを設定
            byte[] buffer = new byte[1024];
            int len;

            // アセットのデータベースファイルをDB作業用のローカルファイルにコピー
            // ファイル1
            try {
                // Each part is streamed through the 1 KB buffer until read returns -1.
                // openFileOutput in MODE_PRIVATE truncated any previous file, so the output holds
                // exactly the parts appended so far.
                while ((len = in1.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Each input is closed in its own finally block, so a failed read still releases
                // that asset before the exception leaves.
                in1.close();
            }

            // ファイル2
            InputStream in2;
            // Parts two to nine follow the same pattern; a missing asset makes open throw
            // IOException out of this method.
            in2 = activity.getAssets().open(dataFileName2);
            try {
                while ((len = in2.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in2.close();
            }

            // ファイル3
            InputStream in3;
            in3 = activity.getAssets().open(dataFileName3);
            try {
                while ((len = in3.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in3.close();
            }

            // ファイル4
            InputStream in4;
            in4 = activity.getAssets().open(dataFileName4);
            try {
                while ((len = in4.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in4.close();
            }

            // ファイル5
            InputStream in5;
            in5 = activity.getAssets().open(dataFileName5);
            try {
                while ((len = in5.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in5.close();
            }

            // ファイル6
            InputStream in6;
            in6 = activity.getAssets().open(dataFileName6);
            try {
                while ((len = in6.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in6.close();
            }

            // ファイル7
            InputStream in7;
            in7 = activity.getAssets().open(dataFileName7);
            try {
                while ((len = in7.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in7.close();
            }

            // ファイル8
            InputStream in8;
            in8 = activity.getAssets().open(dataFileName8);
            try {
                while ((len = in8.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in8.close();
            }

            // ファイル9
            InputStream in9;
            in9 = activity.getAssets().open(dataFileName9);
            try {
                while ((len = in9.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in9.close();
            }

            out.flush();
        } finally {
            // The output is closed even when a part fails to copy.
            out.close();
        }
    }

    // コピーしたファイルをデータベースとして使う
    public void prepareDatabase() {
        // 以前の通常ファイルがあれば削除
        deleteOldCopy();

        // 最新のデータベースがない場合、assetsのファイルから複写
        if (isDatabaseCurrent() == false) {
            // After a successful copy, the file is opened read-write only to stamp
            // databaseVersion, which lets the next isDatabaseCurrent call accept it. If that open
            // fails, the exception is ignored and the file keeps whatever version the parts
            // carried.
            try {
                // 通常ファイルにコピー
                copyDatabaseFromAssets();

                // バージョンを設定
                try {
                    SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(activity.getFileStreamPath(DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    if (sqlite != null) {
                        sqlite.setVersion(databaseVersion);
                        sqlite.close();
                    }
                } catch (SQLiteException e) {
                }

            } catch (IOException e) {
                // An IOException becomes an Error, so it is not caught by the SQLException handler
                // in queryStops.
                throw new Error("database copy error");
            }
        }
    }

    // データベースのクローズ
    @Override
    public synchronized void close() {
        // データベースが開いてれば閉じる
        if (database != null) {
            database.close();
        }
        super.close();
    }

    // 以前のデータベースファイルを削除
    public void deleteOldCopy() {
        try {
            // 旧データベースファイルが存在すれば削除する
            String oldPath = activity.getFileStreamPath(DATABASE_NAME).getAbsolutePath();
            // The files-directory path is rewritten to the same name under databases
            // (".../files/busstop" becomes ".../databases/busstop") and that file is removed.
            // File.delete just returns false when the file is absent.
            if (oldPath.indexOf("/files/") > 0) {
                String newPath = oldPath.replace("/files/", "/databases/");
                File file = new File(newPath);
                file.delete();
            }
        } catch (SQLiteException e) {
        }
    }

    // DB読み込み処理
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // データベースを読み取り専用で開く
        try {
            // Opens the copied file read-only without going through SQLiteOpenHelper, so onCreate
            // and onUpgrade are not invoked from here. An open failure becomes an Error.
            SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(activity.getFileStreamPath(DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            return sqlite;
        } catch (SQLiteException e) {
            throw new Error("database copy error");
        }
    }

    // onCreate
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // onDowngrade
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // DB書き込み処理
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // データベースを読み書き可で開く
        try {
            // Same as getReadableDatabase, but opens the file read-write.
            SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(activity.getFileStreamPath(DATABASE_NAME).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            return sqlite;
        } catch (SQLiteException e) {
            throw new Error("database copy error");
        }
    }
}
