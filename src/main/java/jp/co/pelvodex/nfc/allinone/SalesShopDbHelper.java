/*
 * Serves store-name lookups from a SQLite file copied from the app's assets into its files
 * directory and opened there by path. Each lookup first calls prepareDatabase, which removes a
 * same-named file under databases, compares the stored file's user version with the version given
 * to the constructor, and on a mismatch or missing file recopies the asset and stamps that
 * version. searchShops tries an exact dispname match, then name, then a normalised kana reading,
 * stopping at the first that finds rows; getNamesByTone lists display names for one tone value.
 * Open and copy failures surface as Error, which both lookups catch.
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
import java.text.Normalizer;
import java.util.ArrayList;

/**
 * 店舗名データベース操作ヘルパークラス
 *<p>
 * assetsにあるデータベースファイルをAndroid端末の内部ストレージに複写し、それを読み込む。
 * 内部ストレージのファイルのバージョンが異なる場合、古いファイルを消して新たにコピーする処理も含まれる。
 *
 */
public final class SalesShopDbHelper extends SQLiteOpenHelper {
	/**
	 * Closed in close() when non-null, before the superclass close runs.
	 */
	private SQLiteDatabase database;
	/**
	 * This field belongs to the instance, but dbVersion and the names are static. The latest
	 * constructor call sets the version for all instances.
	 */
	private Activity activity;
    // データベースの情報
    private static String databaseName = "sales_shop_name";	// 拡張子なし
    /**
     * Asset copied byte for byte into the files directory under databaseName, which also serves as
     * the table name in every query.
     */
    private static String assetFileName = "sales_shop_name.db";
    /**
     * Compared with the file's SQLite user version; it stays 0 until a helper is constructed.
     */
    private static int dbVersion = 0;
    
    /**
     * データベースヘルパーのコンストラクタ
     * @param act 呼び出し元のActivityインスタンス
     * @param version データベースバージョン
     */
    public SalesShopDbHelper(Activity act, int version){
        // The version also reaches SQLiteOpenHelper, but the overridden open methods below bypass
        // its version handling, so the onCreate and onUpgrade hooks are not reached through them.
        super(act, databaseName, null, version);
        activity = act;
        dbVersion = version;
    }
    /**
     * データベースから該当する店舗名を検索し、見つかればその店舗情報を返す。
     * @param text 検索する店舗名またはふりがな
     * @return 見つかった店舗の情報(配列要素が0の場合は見つからなかったことを意味する)
     */
    public ArrayList<CardData.SalesShopEntry> searchShops(String text) {
        // Returned empty, never null, when preparation or opening fails or nothing matches.
        ArrayList<CardData.SalesShopEntry> shoplist = new ArrayList<CardData.SalesShopEntry>();
        SQLiteDatabase db;
        CardData.SalesShopEntry sse;
        try {
            // The version check, and a copy if needed, happen before every search. A copy failure
            // comes out of prepareDatabase as an Error, which is caught here as well.
            prepareDatabase();
            // Opens the copied file read-only by path; an open failure arrives as Error and is
            // caught below.
            db = getReadableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            return shoplist;
        } catch (Error e) {
            e.printStackTrace();
            return shoplist;
        }
        
        // まず表示名称で検索
        // textに'(シングルクォーテーション)が含まれるとエラーになるので、''に置き換える
        String sql;
        Cursor c;
        Cursor c2;
        // Doubling quotes keeps the text inside the SQL literal: an input A'B is queried as
        // dispname='A''B'.
        String escs = text.replace("'","''");
        sql = "SELECT * FROM " + databaseName + " where dispname='"+escs+"';";
        // Every dispname match is collected, so several rows sharing one display name all appear
        // in the result.
        c = db.rawQuery(sql,null);
        if (c.moveToFirst()) {
            do {
                sse = new CardData.SalesShopEntry();
                sse.tone = c.getInt(c.getColumnIndex("tone"));
                sse.dispName = c.getString(c.getColumnIndex("dispname"));	// 表示名称
                sse.name = c.getString(c.getColumnIndex("name"));		// 店名
                sse.eng = c.getString(c.getColumnIndex("eng"));		// 英字読み
                sse.kana = c.getString(c.getColumnIndex("kana"));		// 平仮名読み
                sse.sangyo = c.getString(c.getColumnIndex("sangyo"));	// 店舗業態
                shoplist.add(sse);
            } while (c.moveToNext());
        }

        // The name fallback runs only when dispname gave nothing, and keeps just the first
        // matching row.
        if (shoplist.size()==0) {
            // 見つからない場合、nameフィールドから一致するものを検索
            escs = text.replace("'", "''");
            sql = "SELECT * FROM " + databaseName + " where name='" + escs + "';";
            c2 = db.rawQuery(sql, null);
            if (c2.moveToFirst()) {
                sse = new CardData.SalesShopEntry();
                sse.tone = c2.getInt(c2.getColumnIndex("tone"));
                sse.dispName = c2.getString(c2.getColumnIndex("dispname"));	// 表示名称
                sse.name = c2.getString(c2.getColumnIndex("name"));		// 店名
                sse.eng = c2.getString(c2.getColumnIndex("eng"));		// 英字読み
                sse.kana = c2.getString(c2.getColumnIndex("kana"));		// 平仮名読み
                sse.sangyo = c2.getString(c2.getColumnIndex("sangyo"));	// 店舗業態
                shoplist.add(sse);
            }
            c2.close();
        }

        // The kana fallback runs only when both earlier searches were empty; it too keeps just the
        // first row.
        if (shoplist.size()==0) {
            // まだ見つからない場合、正規化して空白・記号を除き、かなに変換してkanaフィールドから一致するものを検索
            String cmpname = Normalizer.normalize(text, Normalizer.Form.NFKC);
            cmpname = cmpname.replace(" ", "");		// spc
            cmpname = cmpname.replace("!", "");
            cmpname = cmpname.replace("・", "");
            String cmpstr = MainActivity.nfcReader.toKana(cmpname);
            // The converted text is bound as a parameter, so this query needs no quote escaping.
            sql = "SELECT * FROM " + databaseName + " where kana=?;";
            c2 = db.rawQuery(sql, new String[]{cmpstr});
            if (c2.moveToFirst()) {
                sse = new CardData.SalesShopEntry();
                sse.tone = c2.getInt(c2.getColumnIndex("tone"));
                sse.dispName = c2.getString(c2.getColumnIndex("dispname"));	// 表示名称
                sse.name = c2.getString(c2.getColumnIndex("name"));		// 店名
                sse.eng = c2.getString(c2.getColumnIndex("eng"));		// 英字読み
                sse.kana = c2.getString(c2.getColumnIndex("kana"));		// 平仮名読み
                sse.sangyo = c2.getString(c2.getColumnIndex("sangyo"));	// 店舗業態
                shoplist.add(sse);
            }
            c2.close();
        }

        // The first cursor stays open through both fallbacks and is closed only here, after the
        // last query.
        c.close();
        // The database is closed after each search; the next call prepares and reopens it by path.
        db.close();
        return shoplist;	// 0=見つからない
    }
    /**
     * データベースファイルが最新かどうかチェックする。
     * @return 最新の場合true
     */
    public boolean isDatabaseUpToDate() {
        // Stays null if the file is missing or cannot be opened, which counts as not up to date.
        SQLiteDatabase checkDb=null;
        String path ="";

        try {
            path = activity.getFileStreamPath(databaseName).getAbsolutePath();
            checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // データベース未存在、新規コピー処理へ(ここでは特別に何もする必要なし)
        }
        if (checkDb != null) {
            // Reads the SQLite user version that prepareDatabase stamps after a copy.
            long v = checkDb.getVersion();
            checkDb.close();
            // Example: with a helper built for version 3 and a file carrying 2, the file is
            // deleted and false returned, so prepareDatabase recopies it.
            if (v == dbVersion) {
                return true;
            } else {
                // バージョンが違う場合、ファイル削除(コピーは元処理で実施)
                File file = new File(path);
                file.delete();    // 消す
            }
        }
        // Also reached when no file exists, so a first run always leads to a copy.
        return false;
    }
    /**
     * 目的の音IDの店名リストを返す。
     * @return 検索した結果のリスト
     */
    public String[] getNamesByTone(int id){
        // Null, not an empty array, is returned when preparation or opening fails; an empty array
        // means no row has that tone.
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db;
        Cursor c;
        try {
            prepareDatabase();
            db = getReadableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
        // select文
        String sql = "SELECT * FROM " + databaseName + " where ";
        // The id is formatted as a decimal integer, so it goes into the SQL text unquoted; e.g. 12
        // gives tone=12.
        String cond = "tone" + "=" + String.format("%d", id);
        sql += cond;
        sql += ";";
        c = db.rawQuery(sql,null);
        if (c.moveToFirst()){
            do {
                list.add(c.getString(c.getColumnIndex("dispname")));
            } while(c.moveToNext());
        }
        c.close();
        db.close();
        return list.toArray(new String[list.size()]);
    }
    /**
     * Assetsフォルダのデータベースファイルをコピーする。
     * @throws IOException コピー時のエラー
     */
    public void copyDatabaseFromAssets() throws IOException{
        // The asset is opened first and each stream is closed in its own finally, so the input
        // still closes if opening the output fails.
        InputStream ipstrm = activity.getAssets().open(assetFileName);
        try {
            // MODE_PRIVATE replaces any existing file of that name in the files directory, the
            // same path getFileStreamPath returns.
            FileOutputStream outstrm = activity.openFileOutput(databaseName,Context.MODE_PRIVATE);    // ファイル名のみ
            try {
                // データベースファイルコピー
                byte[] b = new byte[1024];
                int n;
                // Copies in 1 KB chunks until read signals the end of the stream.
                while ((n = ipstrm.read(b)) > 0) {
                    outstrm.write(b, 0, n);
                }
                outstrm.flush();
            } finally {
                outstrm.close();
            }
        } finally {
            ipstrm.close();
        }
    }
    /**
     * 必要に応じてassetsフォルダからデータベースファイルをコピーする
     */
    public void prepareDatabase(){
        // 古い場所のデータベースファイルを削除し、最新でなければコピーしてバージョンを設定する
        deleteOldDatabaseFile();
        // Runs on every lookup, so each one opens the file once just to check its version.
        if (!isDatabaseUpToDate()) {	// 最新ならスルー
            try {
                copyDatabaseFromAssets();
                // データベースのバージョン設定
                try {
                    // The version is stamped right after the copy; if this open fails the stamp is
                    // skipped, and the next check compares the asset's own stored version instead.
                    SQLiteDatabase checkDb=null;
                    String path = activity.getFileStreamPath(databaseName).getAbsolutePath();
                    checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                    if (checkDb != null) {
                        checkDb.setVersion(dbVersion);
                        checkDb.close();
                    }
                } catch (SQLiteException e) {
                    // データベースを開けない場合は何もしない
                }
            }
            catch ( IOException e ) {
                // An IOException becomes an unchecked Error, which the callers catch next to their
                // SQLException handlers.
                throw new Error( "database copy error" );
            }
        }
    }
    /**
     * データベースクローズ
     */
    @Override
    public synchronized void close(){
        // The superclass close follows so its own state is released as well.
        if( database != null) {
            database.close();
        }
        super.close();
    }
    /**
     * (必須事項だが何もしない)
     */
    @Override
    public void onCreate(SQLiteDatabase db){
    }
    /**
     * (必須事項だが何もしない)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }
    /**
     * (必須事項だが何もしない)
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }
    /**
     * 読み込み用データベース作成
     * @return データベース
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Opens the copied file directly by path in read-only mode, so a missing file is not
        // created but fails and becomes an Error.
        try {
            return SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (android.database.sqlite.SQLiteException e) {
            // データベースを開けない
            throw new Error( "database copy error" );
        }
    }
    /**
     * 読み込み書き込み用データベース作成
     * @return データベース
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            // Same path as the read-only open, opened for writing; failures also become Error.
            return SQLiteDatabase.openDatabase(activity.getFileStreamPath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (android.database.sqlite.SQLiteException e) {
            // データベースを開けない
            throw new Error( "database copy error" );
        }
    }
    /**
     * 古いデータベースファイル削除
     */
    public void deleteOldDatabaseFile(){
        try{
            String oldPath = activity.getFileStreamPath(databaseName).getAbsolutePath();	// 現在のパス
            // Example: a path ending in /files/sales_shop_name is turned into the same name under
            // /databases/, which is then removed.
            if (oldPath.indexOf("/files/") > 0 ) {
                // databases配下にある古い形式のファイルを削除
                oldPath = oldPath.replace("/files/","/databases/");
                // File.delete returns false without throwing when the file is absent, so repeating
                // this on every call has no effect after the first removal.
                new File(oldPath).delete();
            }
        } catch (android.database.sqlite.SQLiteException e) {
            // 何もしない
        }
    }
}
