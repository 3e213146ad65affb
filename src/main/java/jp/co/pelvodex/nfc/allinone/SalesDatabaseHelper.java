/*
 * Looks up sales-point records from a prebuilt SQLite file. The helper does not create that file;
 * it joins seven asset parts into one file in the app's files directory, stamps it with the
 * version given to the constructor, and opens it by path. Each lookup first calls prepareDatabase,
 * which removes old copies, checks the version and copies the file again if needed. findByLocation
 * filters rows by a terminal-code range and by distance from a point. findByCardId filters rows by
 * card name, command and id. Both turn rows into CardData.BusStop objects through readRecord.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * onCreate, onUpgrade and onDowngrade are empty, because versioning is handled by isDatabaseValid
 * and prepareDatabase rather than by SQLiteOpenHelper.
 */
public final class SalesDatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * The same name is the file name under the files directory and the table name in every query.
     */
    private static final String dbName = "cyberne_sales";   //データベース名
    /**
     * copyAssetsToFiles appends the seven parts in order 1 to 7 to form the single database file,
     * so their order matters.
     */
    private static final String assetFile1 = "cyberne_sales.db1";//assets内のファイル名
    private static final String assetFile2 = "cyberne_sales.db2";//assets内のファイル名
    private static final String assetFile3 = "cyberne_sales.db3";//assets内のファイル名
    private static final String assetFile4 = "cyberne_sales.db4";//assets内のファイル名
    private static final String assetFile5 = "cyberne_sales.db5";//assets内のファイル名
    private static final String assetFile6 = "cyberne_sales.db6";//assets内のファイル名
    private static final String assetFile7 = "cyberne_sales.db7";//assets内のファイル名
    /**
     * Used only by deleteStaleFiles, which deletes a database of this name.
     */
    private static final String suicaDbName = "suica_sales";

    /** アプリ側のデータベースバージョン。変わるとデータベースファイルを再取り込みする */
    private static int dbVersion = 0;
    
    /** アクティビティ */
    private Activity activity;
    
    /** 開いたデータベース */
    private SQLiteDatabase database;
    
    /**
     * コンストラクタ。
     * 
     * @param activity  アクティビティ
     * @param version   データベースバージョン
     */
    public SalesDatabaseHelper(final Activity activity, final int version) {
        // The version also goes to the superclass. The overridden getReadableDatabase and
        // getWritableDatabase never call super, so SQLiteOpenHelper's own version check does not
        // run through them.
        super(activity, dbName, null, version);
        this.activity = activity;
        // dbVersion is static, so each new instance replaces the version used by every instance.
        SalesDatabaseHelper.dbVersion = version;
    }

    /**
     * 現在位置から指定半径内にある店舗情報を検索する。
     *
     * @param latLon        緯度経度カンマ区切り
     * @param trafficCode   start〜endの範囲で比較する値
     * @param radius        半径
     * @return  半径内の店舗情報のリスト
     */
    public ArrayList<CardData.NearbyResult> findByLocation(final String latLon, final int trafficCode, final float radius) {
        // The method returns this list empty when the location does not parse or the database
        // cannot be prepared or opened.
        final ArrayList<CardData.NearbyResult> ret = new ArrayList<CardData.NearbyResult>();
        
        // 現在位置の緯度・経度
        final AppHelper.CoordinateParser current = new AppHelper.CoordinateParser(latLon);
        double currentLat, currentLon;
        // latLon must parse into two numbers, latitude first. If either part is not a number, the
        // method returns at once with no results.
        try {
            currentLat = Double.parseDouble(current.get(0));
            currentLon = Double.parseDouble(current.get(1));
        } catch(final NumberFormatException e) {
            return ret;
        }
        
        // データベースを開く
        SQLiteDatabase db = null;
        // prepareDatabase and getReadableDatabase report their own failures as Error, which is
        // caught here as well.
        try {
            // prepareDatabase must run before the open so that the file exists with the current
            // version stamp. Both calls report failure as Error, which the second catch handles.
            prepareDatabase();
            db = this.getReadableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            return ret;
        } catch (final Error e) {
            e.printStackTrace();
            return ret;
        }

        // Rows are kept if they have a non-empty coordinate, idx of at least -50, and start <=
        // trafficCode <= end. For example, trafficCode 5 matches start 3, end 7 but not start 6,
        // end 9. Distance is checked row by row below, not in SQL.
        String query = "SELECT * FROM "+dbName+" where coordinate != '' and idx>=-50 and start<="+trafficCode+" and end>="+trafficCode+";";
        final Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                // 緯度経度パース
                final String lankai = cursor.getString(cursor.getColumnIndex("coordinate"));
                final AppHelper.FieldSplitter fs = new AppHelper.FieldSplitter(lankai);
                final AppHelper.LabeledValue is = new AppHelper.LabeledValue(fs.get(0));
                final AppHelper.CoordinateParser cp = new AppHelper.CoordinateParser(is.get(0));
                
                // A row whose coordinates do not parse is skipped. In a do-while, continue jumps
                // to the moveToNext condition, so the scan goes on.
                try {
                    // 店舗の緯度・経度
                    double gLat = Double.parseDouble(cp.get(0));
                    double gLon = Double.parseDouble(cp.get(1));
                    
                    // 指定半径以内か？
                    final float[] distance = new float[3];
                    // distanceBetween writes the distance in metres to distance[0], so radius is
                    // in metres. Only rows strictly closer than radius are added.
                    Location.distanceBetween(gLat, gLon, currentLat, currentLon, distance);
                    if(distance[0] < radius) {
                        CardData.NearbyResult info = new CardData.NearbyResult();
                        CardData.BusStop data = this.readRecord(cursor);
                        
                        String keyStr;
                        // For LuLuCa the key splits _id after its fourth character, so "0012ABCD"
                        // becomes "0012-ABCD", which needs _id to have at least 4 characters.
                        // Other cards use cmd and _id joined by a hyphen.
                        if(data.info.cardName.equals("LuLuCa")) {
                            String tempKeyStr = cursor.getString(cursor.getColumnIndex("_id"));
                            keyStr = String.format("%s-%s", tempKeyStr.substring(0, 4), tempKeyStr.substring(4));
                        } else {
                            keyStr = String.format("%s-%s",
                                    cursor.getString(cursor.getColumnIndex("cmd")),
                                    cursor.getString(cursor.getColumnIndex("_id")));
                        }
                        data.key = keyStr;
                        
                        info.distance = distance[0];
                        info.shop = data;
                        ret.add(info);
                    }
                } catch(final NumberFormatException e) {
                    continue;
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ret;
    }
    
    /**
     * カードIDごとに商業情報を読み込む。
     * 
     * @param careerName        読み取ったカードのキャリア名
     * @param cmd               コマンドコード
     * @param id                カードID
     * @param terminalCode      start〜endの範囲で比較する値
     * @return                  商業情報のリスト
     */
    public ArrayList<CardData.BusStop> findByCardId(
            final String careerName,
            final int cmd,
            final long id,
            final int terminalCode) {
        final ArrayList<CardData.BusStop> ret = new ArrayList<CardData.BusStop>();
        
        // id, Luluca では上位、下位に分割
        String hexStr;
        // For LuLuCa the key is the high and low 16 bits of id, so 0x0012ABCD gives "0012-ABCD".
        // Other cards use cmd in two hex digits and id in at least four, so cmd 0x1A and id 0x2B
        // give "1A-002B".
        if (careerName.equals("LuLuCa")) {
            hexStr = String.format("%04X-%04X", (id >> 16), (id & 0x0000FFFF));  // luluca
        } else {
            hexStr = String.format("%02X-%04X", cmd, id);
        }
        
        CardData.BusStop errorData;
        // An id of 0 returns one placeholder, with the key, the card name and null shop names,
        // without opening the database.
        if(id == 0) {
            errorData = new CardData.BusStop();
            errorData.key = hexStr;
            errorData.info.cardName = careerName;
            errorData.shop2 = null;
            errorData.shop3 = null;
            errorData.shop1 = null;
            ret.add(errorData);
            return ret;
        }

        SQLiteDatabase db = null;
        // Only SQLException is caught here. The Error thrown by prepareDatabase or
        // getReadableDatabase goes on to the caller, unlike in findByLocation.
        try {
            prepareDatabase();
            db = this.getReadableDatabase();
        } catch (final SQLException e) {
            e.printStackTrace();
            errorData = new CardData.BusStop();
            errorData.key = hexStr;
            errorData.info.cardName = careerName;
            errorData.shop2 = null;
            errorData.shop3 = null;
            errorData.shop1 = null;
            ret.add(errorData);
            return ret;
        }
        
        // Each of the six named cards matches its exact card name, and every other name excludes
        // all six. The six branches add the same clause, so they differ only from the else branch.
        String query = "SELECT * FROM "+dbName+" where ";
        if(careerName.equals("SAPICA")) {   // sapica
            query += "cardname='"+careerName+"' and ";
        } else if(careerName.equals("ICSCA")) {  // icsca
            query += "cardname='"+careerName+"' and ";
        } else if(careerName.equals("LuLuCa")) {    // luluca
            query += "cardname='"+careerName+"' and ";
        } else if(careerName.equals("PASPY")) {    // paspy
            query += "cardname='"+careerName+"' and ";
        } else if(careerName.equals("IruCa")) {   // iruca
            query += "cardname='"+careerName+"' and ";
        } else if(careerName.equals("PiTaPa")) {   // pitapa
            query += "cardname='"+careerName+"' and ";
        } else {  // normal
            query += "cardname NOT IN ('SAPICA', 'ICSCA', 'LuLuCa', 'PASPY', 'IruCa', 'PiTaPa') and ";
        }
        
        // Non-LuLuCa rows match cmd in two hex digits and _id in four. LuLuCa rows match _id in
        // eight hex digits, for example 0x0012ABCD as "0012ABCD", which is the form findByLocation
        // splits after four characters.
        if(!careerName.equals("LuLuCa")) {
            query += "cmd='"+String.format("%02X", cmd)+"' and _id='"+String.format("%04X", id)+"' and ";
        } else {
            query += "_id='"+String.format("%08X", id)+"' and ";
        }
        
        // Here idx must be at least 0, which is stricter than the -50 limit in findByLocation.
        query += "idx>=0 and start<="+terminalCode+" and end>="+terminalCode+";";

        final Cursor cursor = db.rawQuery(query, null);
        // Every matching row gets the same key, hexStr.
        if(cursor.moveToFirst()){
            do{
                CardData.BusStop data = this.readRecord(cursor);
                data.key = hexStr;
                ret.add(data);
            } while(cursor.moveToNext());
        } else if(careerName.equals("IruCa") || careerName.equals("LuLuCa")
                || careerName.equals("SAPICA") || careerName.equals("PiTaPa")) {
            errorData = new CardData.BusStop();
            errorData.key = hexStr;
            errorData.info.cardName = careerName;
            errorData.shop2 = "";
            errorData.shop3 = "";
            errorData.shop1 = "";
            ret.add(errorData);
        }
        cursor.close();
        db.close();
        
        // データがない。
        if(ret.size() == 0){
            errorData = new CardData.BusStop();
            errorData.key = hexStr;
            ret.add(errorData);
        }
        return ret;
    }
    
    /**
     * 読み込んだカーソルを読み取ってクラスに格納する。
     * 
     * @param cursor カーソル
     * @return カーソルを読み取ったクラスの商業情報
     */
    public CardData.BusStop readRecord(final Cursor cursor) {
        // Reads the cursor's current row without moving it. Every column named below must exist in
        // the table.
        final CardData.BusStop data = new CardData.BusStop();

        AppHelper.FieldSplitter fs;
        data.index = cursor.getString(cursor.getColumnIndex("idx"));
        data.info.cardName = cursor.getString(cursor.getColumnIndex("cardname"));
        data.info.issuer = cursor.getString(cursor.getColumnIndex("issuer"));
        data.info.acquirer = cursor.getString(cursor.getColumnIndex("acquirer"));

        // Each name column holds a main part and a sub part, taken as FieldSplitter's first and
        // second fields.
        fs = new AppHelper.FieldSplitter(cursor.getString(cursor.getColumnIndex("shop2")));
        data.shop2 = fs.get(0);
        data.shop2Sub = fs.get(1);

        fs = new AppHelper.FieldSplitter(cursor.getString(cursor.getColumnIndex("shop3")));
        data.shop3 = fs.get(0);
        data.shop3Sub = fs.get(1);
        
        fs = new AppHelper.FieldSplitter(cursor.getString(cursor.getColumnIndex("shop4")));
        data.shop4 = fs.get(0);
        data.shop4Sub = fs.get(1);

        fs = new AppHelper.FieldSplitter(cursor.getString(cursor.getColumnIndex("shop1")));
        data.shop1 = fs.get(0);
        data.shop1Sub = fs.get(1);
        // The lists and report forms read shop1, the details dialog (StationInfoDialog) name.
        data.name = data.shop1;
        
        fs = new AppHelper.FieldSplitter(cursor.getString(cursor.getColumnIndex("kananame")));
        data.kanaName = fs.get(0);
        data.kanaNameSub = fs.get(1);

        // The numeric columns become 8-digit zero-padded strings, so 1234 becomes "00001234".
        data.start = String.format("%08d", cursor.getInt(cursor.getColumnIndex("start")));
        data.end = String.format("%08d", cursor.getInt(cursor.getColumnIndex("end")));
        data.lastCheckDate = String.format("%08d", cursor.getInt(cursor.getColumnIndex("lastchk")));
        data.info.readerCode = cursor.getString(cursor.getColumnIndex("readercode"));
        data.info.category = cursor.getString(cursor.getColumnIndex("category"));
        data.info.jihankiBrand = cursor.getString(cursor.getColumnIndex("jihankibrand"));
        
        data.info.manageShops.shop0 = cursor.getString(cursor.getColumnIndex("kanri_shop0"));
        data.info.manageShops.shop1 = cursor.getString(cursor.getColumnIndex("kanri_shop1"));
        data.info.manageShops.shop2 = cursor.getString(cursor.getColumnIndex("kanri_shop2"));
        data.info.manageShops.shop3 = cursor.getString(cursor.getColumnIndex("kanri_shop3"));
        data.info.manageShops.shop4 = cursor.getString(cursor.getColumnIndex("kanri_shop4"));
        
        // The three entries are added in order, so controls index 0 holds kanri_ctrl1x, index 1
        // holds kanri_ctrl2x and index 2 holds kanri_ctrl3x. Each entry is an inner-class instance
        // tied to data.info.
        CardData.BusStop.TerminalGroup.TerminalEntry kanri = data.info.new TerminalEntry();
        kanri.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl10"));
        kanri.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl11"));
        kanri.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl12"));
        kanri.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl13"));
        kanri.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl14"));
        data.info.controls.add(kanri);
        
        kanri = data.info.new TerminalEntry();
        kanri.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl20"));
        kanri.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl21"));
        kanri.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl22"));
        kanri.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl23"));
        kanri.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl24"));
        data.info.controls.add(kanri);

        kanri = data.info.new TerminalEntry();
        kanri.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl30"));
        kanri.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl31"));
        kanri.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl32"));
        kanri.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl33"));
        kanri.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl34"));
        data.info.controls.add(kanri);
      
        data.info.devices.terminal.flag = cursor.getString(cursor.getColumnIndex("term_flag"));
        data.info.devices.terminal.machineNum = cursor.getString(cursor.getColumnIndex("machinenum"));
        data.info.devices.terminal.maker = cursor.getString(cursor.getColumnIndex("term_maker"));
        data.info.devices.terminal.modelName = cursor.getString(cursor.getColumnIndex("term_model_name"));
        data.info.devices.terminal.productNo = cursor.getString(cursor.getColumnIndex("term_product_no"));
        data.info.devices.terminal.extInfo = cursor.getString(cursor.getColumnIndex("term_extinfo"));
        data.info.devices.terminal.softMaker = cursor.getString(cursor.getColumnIndex("term_softmaker"));
        data.info.devices.terminal.softName = cursor.getString(cursor.getColumnIndex("term_softname"));

        data.info.devices.icrw.maker = cursor.getString(cursor.getColumnIndex("icrw_maker"));
        data.info.devices.icrw.modelName = cursor.getString(cursor.getColumnIndex("icrw_model_name"));
        data.info.devices.icrw.productNo = cursor.getString(cursor.getColumnIndex("icrw_product_no"));
        data.info.devices.icrw.extInfo = cursor.getString(cursor.getColumnIndex("icrw_extinfo"));
        data.info.devices.icrw.softMaker = cursor.getString(cursor.getColumnIndex("icrw_softmaker"));
        data.info.devices.icrw.softName = cursor.getString(cursor.getColumnIndex("icrw_softname"));
        
        data.info.devices.sprwid.id1 = cursor.getString(cursor.getColumnIndex("sprwid1"));
        data.info.devices.sprwid.id2 = cursor.getString(cursor.getColumnIndex("sprwid2"));
        data.info.devices.sprwid.id3 = cursor.getString(cursor.getColumnIndex("sprwid3"));
        
        data.address = cursor.getString(cursor.getColumnIndex("address"));
        data.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
        data.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));

        return data;
    }

    /**
     * データベースファイルのバージョンを設定値と比較して、あっているかどうかを確認する。
     * 
     * @return true:データベースは準備完了 false:データベースは未だ準備されてない
     */
    public boolean isDatabaseValid() {
        // A file that is missing or cannot be opened read-only counts as not ready.
        String dbPathName = "";
        SQLiteDatabase checkDB = null;
        try {
            dbPathName = activity.getFileStreamPath(dbName).getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(dbPathName, null, SQLiteDatabase.OPEN_READONLY);
        } catch(final SQLiteException e) {
            // empty.
        }
        if(checkDB == null) {// データベースファイル未だ作成されてない。
            return false;
        }

        // Reads the version stamp that prepareDatabase writes after copying. The handle is closed
        // before any delete below.
        final int dbVersion = checkDB.getVersion();
        final int defaultVersion = SalesDatabaseHelper.dbVersion;
        checkDB.close();

        // On a mismatch the file is deleted and false is returned, so prepareDatabase copies the
        // assets again.
        if(dbVersion != defaultVersion) {// データベースバージョン替わる。
            final File deletingDBFile = new File(dbPathName);   // 削除する
            deletingDBFile.delete();
            return false;
        }
        return true;
    }

    /**
     * データベースファイルをコピーする。
     * 
     * @throws IOException  書けないなどのエラー
     */
    public void copyAssetsToFiles() throws IOException {
        // MODE_PRIVATE truncates any existing file, so each copy starts from empty and the parts
        // are then appended.
        final FileOutputStream output = activity.openFileOutput(dbName, Activity.MODE_PRIVATE);

        try {
            final InputStream input1 = activity.getAssets().open(assetFile1);
            byte[] buffer = new byte[1024];
            int size = 0;
            try {
                // Copies in 1024-byte chunks until read reports no more bytes.
                while((size = input1.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input1.close();
            }
        
            final InputStream input2 = activity.getAssets().open(assetFile2);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input2.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input2.close();
            }
        
            final InputStream input3 = activity.getAssets().open(assetFile3);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input3.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input3.close();
            }
        
            final InputStream input4 = activity.getAssets().open(assetFile4);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input4.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input4.close();
            }
        
            final InputStream input5 = activity.getAssets().open(assetFile5);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input5.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input5.close();
            }
        
            final InputStream input6 = activity.getAssets().open(assetFile6);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input6.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input6.close();
            }
        
            final InputStream input7 = activity.getAssets().open(assetFile7);
            buffer = new byte[1024];
            size = 0;
            try {
                while((size = input7.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                input7.close();
            }
        
            // The outer finally closes the output even when a part fails. The partly written file
            // then never gets its version stamp, because prepareDatabase throws before setVersion.
            output.flush();
        } finally {
            output.close();
        }
    }
    
    /**
     * 何もしない。
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }
    
    /**
     * バージョンが変更された時に呼び出し。
     * @param db SQLiteDatabase
     * @param oldVersion 古いバージョン
     * @param newVersion 新しいバージョン
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    
    /**
     * ダウングレード時に呼び出し。
     * @param db SQLiteDatabase
     * @param oldVersion 古いバージョン
     * @param newVersion 新しいバージョン
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    
    /**
     * データベースを取り込み、取り込めなければエラーを出します。
     */
    public void prepareDatabase() {
        // The order matters: remove stale files, check the version, copy, then stamp. The stamp is
        // what makes the next isDatabaseValid return true.
        deleteStaleFiles();
        
        if(!isDatabaseValid()) {// データベースは未だ準備してない。
            try {
                copyAssetsToFiles();
                try {
                    // If this open fails, the failure is ignored and the copied file is left
                    // without the version stamp.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    if(db != null) {
                        db.setVersion(dbVersion);
                        db.close();
                        db = null;
                    }
                } catch (SQLiteException e) { /* empty */ }
            } catch (IOException e) {
                // An IOException from the copy becomes an Error. findByLocation catches it;
                // findByCardId does not.
                throw new Error("database copy error");
            }
        }
    }
    
    /**
     * データベースを閉じる。
     * @see android.database.sqlite.SQLiteOpenHelper#close()
     */
    @Override
    public synchronized void close() {
        if(database != null){
            database.close();
        }
        super.close();
    }

    /**
     * 旧バージョンのデータベースファイルを削除。
     */
    public void deleteStaleFiles() {
        // Deletes the database named by suicaDbName. It also deletes a file named dbName in the
        // databases directory, found by swapping /files/ for /databases/ in the files path. That
        // swap happens only when /files/ appears after the first character.
        SQLiteDatabase.deleteDatabase(activity.getDatabasePath(suicaDbName));

        String dbPathName = "";
        try {
            dbPathName = activity.getFileStreamPath(dbName).getAbsolutePath();
            if(dbPathName.indexOf("/files/") > 0) {
                dbPathName = dbPathName.replace("/files/", "/databases/");
                new File(dbPathName).delete();
            }
        } catch (final SQLiteException e) {
            // empty.
        }
    }
    
    /**
     * 読み取り専用で読み出す。
     * @return SQLiteDatabase
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Opens the copied file read-only by path and turns an open failure into an Error. Each
        // call returns a new handle, which the caller must close, as both lookups do.
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e) {
            throw new Error("database copy error");
        }
        return database;
    }
    
    /**
     * 読み書き両用で出す。
     * @return SQLiteDatabase
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same as getReadableDatabase but opens the file read-write. Each call returns a new
        // handle for the caller to close.
        SQLiteDatabase database = null;
        try{
            database = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch(SQLiteException e) {
            throw new Error("database copy error");
        }
        return database;
    }
}
