/*
 * Serves shop records from a SQLite file built by concatenating three asset parts into the app's
 * files directory. Both query methods first call prepareDatabase, which removes a same-named file
 * in the databases directory and recopies and restamps the file when it is missing or its version
 * differs from dbVersion. They then open it through the overridden getReadableDatabase, keep rows
 * whose start..end range covers a day number, and turn each row into a BusStop through readShop.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Context;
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

import jp.co.pelvodex.nfc.allinone.CardData.BusStop;
import jp.co.pelvodex.nfc.allinone.CardData.BusStop.TerminalGroup.TerminalEntry;
import jp.co.pelvodex.nfc.allinone.CardData.NearbyResult;
import jp.co.pelvodex.nfc.allinone.AppHelper.CoordinateParser;
import jp.co.pelvodex.nfc.allinone.AppHelper.FieldSplitter;
import jp.co.pelvodex.nfc.allinone.AppHelper.LabeledValue;

public final class WaonDatabase extends SQLiteOpenHelper {

	/**
	 * Used both as the file name and as the table name in the queries.
	 */
	private static String dbFileName = "waon";
	/**
	 * Asset pieces appended in this order by copyFromAssets to rebuild the file.
	 */
	private static String assetPart1 = "waon.db1";
	private static String assetPart2 = "waon.db2";
	private static String assetPart3 = "waon.db3";
	/**
	 * Static, so each constructor call overwrites the version. isDatabaseValid compares against
	 * the most recent value.
	 */
	private static int dbVersion = 0;
	private Activity activity = null;
	private SQLiteDatabase db = null;

	/**
	 * version goes to the helper and becomes the value prepareDatabase stamps and isDatabaseValid
	 * expects.
	 */
	public WaonDatabase(Activity activity_, int version) {
		super(activity_, dbFileName, null, version);
		activity = activity_;
		dbVersion = version; 
	}

	/**
	 * Returns rows with this _id, idx at least 0 and a start..end range covering day. The list is
	 * never empty: if preparing or opening throws SQLException, or no row matches, it holds one
	 * BusStop carrying only the id, so element 0 always exists. Example: day 15000 matches a row
	 * with start 10000 and end 20000.
	 */
	public ArrayList<BusStop> findShopsById(String id, int day) {

		ArrayList<BusStop> shops = new ArrayList<BusStop>();
		BusStop shop = null;
		SQLiteDatabase db = null;

		try {

			prepareDatabase();
			db = getReadableDatabase();

		} catch (SQLException e) {
			e.printStackTrace();
			shop = new BusStop();
			shop.id = id;
			shops.add(shop);
			return shops;
		}

		// day is an int, so only digits are concatenated; the id goes in as a bound parameter.
		Cursor cursor = db.rawQuery("SELECT * FROM " + dbFileName + " where _id=? and idx>=0 and start<=" + day + " and end>=" + day + ";", new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			do {
				shop = readShop(cursor);
				shops.add(shop);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		if (shops.size() == 0) {

			shop = new BusStop();
			shop.id = id;
			shops.add(shop);
		}

		return shops;
	}

	/**
	 * Lists shops within value metres of coordinate. Returns an empty list if the input coordinate
	 * does not parse as numbers or the database can't be prepared or opened; here the Error thrown
	 * by prepareDatabase and getReadableDatabase is caught too. Rows need a non-empty coordinate,
	 * idx at least -50 and a range covering day.
	 */
	public ArrayList<NearbyResult> findShopsNear(String coordinate, int day, float value) {

		ArrayList<NearbyResult> shops = new ArrayList<NearbyResult>();
		double lat1 = 0;
		double lon1 = 0;
		double lat2 = 0;
		double lon2 = 0;
		String field = null;
		float[] result = new float[3];

		try {
			CoordinateParser coorPare = new CoordinateParser(coordinate);
			lat1 = Double.parseDouble(coorPare.get(0));
			lon1 = Double.parseDouble(coorPare.get(1));
		} catch (NumberFormatException e) {
			return shops;
		}

		SQLiteDatabase db = null;

		try {

			prepareDatabase();
			db = getReadableDatabase();

		} catch (SQLException e) {
			e.printStackTrace();
			return shops;
		} catch (Error e) {
			e.printStackTrace();
			return shops;
		}

		Cursor cursor = db.rawQuery("SELECT * FROM " + dbFileName + " where coordinate != '' and idx>=-50 and start<=" + day + " and end>=" + day + ";", null);

		if (cursor.moveToFirst()) {
			do {
				// latitude and longitude are the first two values of the first item
				field = cursor.getString(cursor.getColumnIndex("coordinate"));
				FieldSplitter fieldSplitter = new FieldSplitter(field);
				LabeledValue itemSplitter = new LabeledValue(fieldSplitter.get(0));
				CoordinateParser coorPare = new CoordinateParser(itemSplitter.get(0));
				try {
					lat2 = Double.parseDouble(coorPare.get(0));
					lon2 = Double.parseDouble(coorPare.get(1));
					// distanceBetween writes the distance in metres into result[0]; only that slot
					// is read. Example: value 500 keeps a shop 320 m away and drops one 800 m
					// away.
					Location.distanceBetween(lat2, lon2, lat1, lon1, result);
					if (result[0] < value) {
						// Each match carries the full record and its distance, with cardName set
						// to WAON.
						BusStop shop = readShop(cursor);
						NearbyResult nearby = new NearbyResult();
						nearby.distance = result[0];
						nearby.shop = shop;
						nearby.shop.info.cardName = "WAON";
						shops.add(nearby);
					}
				} catch (NumberFormatException e) {
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return shops;
	}

	/**
	 * Copies one cursor row into a new BusStop. The shop1 to shop4 and kananame columns are split
	 * by FieldSplitter into a main part (index 0) and a sub part (index 1). Dates are zero-padded
	 * to eight digits, e.g. 12345 becomes 00012345. The kanri_ctrl1x, 2x and 3x columns fill three
	 * TerminalEntry objects, added to controls in that order. Columns are found by name, so the
	 * query must select all of them.
	 */
	public BusStop readShop(Cursor cursor) {

		BusStop shop = new BusStop();
		String field = null;

		field = cursor.getString(cursor.getColumnIndex("shop2"));
		FieldSplitter fieldSplitter = new FieldSplitter(field);
		shop.shop2 = fieldSplitter.get(0);
		shop.shop2Sub = fieldSplitter.get(1);

		field = cursor.getString(cursor.getColumnIndex("shop3"));
		fieldSplitter = new FieldSplitter(field);
		shop.shop3 = fieldSplitter.get(0);
		shop.shop3Sub = fieldSplitter.get(1);

		field = cursor.getString(cursor.getColumnIndex("shop4"));
		fieldSplitter = new FieldSplitter(field);
		shop.shop4 = fieldSplitter.get(0);
		shop.shop4Sub = fieldSplitter.get(1);

		field = cursor.getString(cursor.getColumnIndex("shop1"));
		fieldSplitter = new FieldSplitter(field);
		shop.shop1 = fieldSplitter.get(0);
		shop.shop1Sub = fieldSplitter.get(1);
		// The lists and report forms read shop1, the details dialog (StationInfoDialog) name.
		shop.name = shop.shop1;

		field = cursor.getString(cursor.getColumnIndex("kananame"));
		fieldSplitter = new FieldSplitter(field);
		shop.kanaName = fieldSplitter.get(0);
		shop.kanaNameSub = fieldSplitter.get(1);

		shop.id = cursor.getString(cursor.getColumnIndex("_id"));
		shop.index = cursor.getString(cursor.getColumnIndex("idx"));
		shop.startDate = String.format("%08d", cursor.getInt(cursor.getColumnIndex("start")));
		shop.endDate = String.format("%08d", cursor.getInt(cursor.getColumnIndex("end")));
		shop.lastCheckDate = String.format("%08d", cursor.getInt(cursor.getColumnIndex("lastchk")));

		shop.info.readerCode = cursor.getString(cursor.getColumnIndex("readercode"));
		shop.info.category = cursor.getString(cursor.getColumnIndex("category"));
		shop.info.jihankiBrand = cursor.getString(cursor.getColumnIndex("jihankibrand"));
		shop.info.manageShops.shop0 = cursor.getString(cursor.getColumnIndex("kanri_shop0"));
		shop.info.manageShops.shop1 = cursor.getString(cursor.getColumnIndex("kanri_shop1"));
		shop.info.manageShops.shop2 = cursor.getString(cursor.getColumnIndex("kanri_shop2"));
		shop.info.manageShops.shop3 = cursor.getString(cursor.getColumnIndex("kanri_shop3"));
		shop.info.manageShops.shop4 = cursor.getString(cursor.getColumnIndex("kanri_shop4"));

		TerminalEntry entry = shop.info.new TerminalEntry();
		entry.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl10"));
		entry.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl11"));
		entry.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl12"));
		entry.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl13"));
		entry.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl14"));
		shop.info.controls.add(entry);

		entry = shop.info.new TerminalEntry();
		entry.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl20"));
		entry.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl21"));
		entry.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl22"));
		entry.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl23"));
		entry.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl24"));
		shop.info.controls.add(entry);

		entry = shop.info.new TerminalEntry();
		entry.ctrl0 = cursor.getString(cursor.getColumnIndex("kanri_ctrl30"));
		entry.ctrl1 = cursor.getString(cursor.getColumnIndex("kanri_ctrl31"));
		entry.ctrl2 = cursor.getString(cursor.getColumnIndex("kanri_ctrl32"));
		entry.ctrl3 = cursor.getString(cursor.getColumnIndex("kanri_ctrl33"));
		entry.ctrl4 = cursor.getString(cursor.getColumnIndex("kanri_ctrl34"));
		shop.info.controls.add(entry);

		shop.info.devices.terminal.flag = cursor.getString(cursor.getColumnIndex("term_flag"));
		shop.info.devices.terminal.machineNum = cursor.getString(cursor.getColumnIndex("machinenum"));
		shop.info.devices.terminal.maker = cursor.getString(cursor.getColumnIndex("term_maker"));
		shop.info.devices.terminal.modelName = cursor.getString(cursor.getColumnIndex("term_model_name"));
		shop.info.devices.terminal.productNo = cursor.getString(cursor.getColumnIndex("term_product_no"));
		shop.info.devices.terminal.extInfo = cursor.getString(cursor.getColumnIndex("term_extinfo"));
		shop.info.devices.terminal.softMaker = cursor.getString(cursor.getColumnIndex("term_softmaker"));
		shop.info.devices.terminal.softName = cursor.getString(cursor.getColumnIndex("term_softname"));

		shop.info.devices.icrw.maker = cursor.getString(cursor.getColumnIndex("icrw_maker"));
		shop.info.devices.icrw.modelName = cursor.getString(cursor.getColumnIndex("icrw_model_name"));
		shop.info.devices.icrw.productNo = cursor.getString(cursor.getColumnIndex("icrw_product_no"));
		shop.info.devices.icrw.extInfo = cursor.getString(cursor.getColumnIndex("icrw_extinfo"));
		shop.info.devices.icrw.softMaker = cursor.getString(cursor.getColumnIndex("icrw_softmaker"));
		shop.info.devices.icrw.softName = cursor.getString(cursor.getColumnIndex("icrw_softname"));

		shop.info.devices.sprwid.id2 = cursor.getString(cursor.getColumnIndex("sprwid2"));
		shop.info.devices.sprwid.id3 = cursor.getString(cursor.getColumnIndex("sprwid3"));

		shop.address = cursor.getString(cursor.getColumnIndex("address"));
		shop.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
		shop.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));

		// Empty shop2 and shop3 become null, so absence shows as null for these two, while the
		// other name parts may stay empty strings.
		if (shop.shop2.length() == 0) {
			shop.shop2 = null;
		}

		if (shop.shop3.length() == 0) {
			shop.shop3 = null;
		}

		return shop;
	}

	/**
	 * Opens the file in the files directory read-only and compares its SQLite user version with
	 * dbVersion. Returns false if it can't be opened; on a version mismatch it also deletes the
	 * file so the next copy starts fresh.
	 */
	public boolean isDatabaseValid() {

		SQLiteDatabase db = null;
		int version = 0;
		String path = "";

		try {
			path = activity.getFileStreamPath(dbFileName).getAbsolutePath();
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (db == null) {
			return false;
		}

		version = db.getVersion();
		db.close();

		if (version == dbVersion) {
			return true;
		}

		new File(path).delete();

		return false;
	}

	/**
	 * Rebuilds the database file by writing the three asset parts back to back; MODE_PRIVATE
	 * truncates any existing file first. Data moves through a 1024-byte buffer until each stream
	 * ends. An IOException propagates to prepareDatabase, and the finally block closes the last
	 * input and the output either way.
	 */
	public void copyFromAssets() throws IOException {

		FileOutputStream output = activity.openFileOutput(dbFileName, Context.MODE_PRIVATE);
		InputStream input = null;
		byte[] buffer = new byte[1024];
		int readBytes;

		try {
			input = activity.getAssets().open(assetPart1);
			while ((readBytes = input.read(buffer)) > 0) {
				output.write(buffer, 0, readBytes);
			}
			input.close();

			input = activity.getAssets().open(assetPart2);
			while ((readBytes = input.read(buffer)) > 0) {
				output.write(buffer, 0, readBytes);
			}
			input.close();

			input = activity.getAssets().open(assetPart3);
			while ((readBytes = input.read(buffer)) > 0) {
				output.write(buffer, 0, readBytes);
			}
			input.close();


			output.flush();
		} finally {
			if (input != null) {
				input.close();
			}
			output.close();
		}
	}

	/**
	 * Must run before any open: removes the file in the databases directory, then, if the file is
	 * missing or of the wrong version, copies the assets and stamps dbVersion so the next
	 * isDatabaseValid passes. A failed copy surfaces as an Error; a failed stamp is ignored, so
	 * the next call finds a mismatch and copies again.
	 */
	public void prepareDatabase() {

		deleteOldDatabase();
		if (isDatabaseValid() == false) {
			try {
				copyFromAssets();
				try {
					SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbFileName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
					if (db != null) {
						db.setVersion(dbVersion);
						db.close();
					}
				} catch (SQLiteException e) {
				}
			} catch (IOException e) {
				throw new Error("database copy error");
			}
		}
	}

	/**
	 * Closes the db field when set, then lets the helper close its own state.
	 */
	public synchronized void close() {

		if (db != null) {
			db.close();
		}

		super.close();
	}

	/**
	 * Deletes the same-named file in the databases directory beside files, e.g. .../files/waon
	 * maps to .../databases/waon. The > 0 test requires a /files/ segment that does not start the
	 * path.
	 */
	public void deleteOldDatabase() {

		try {

			String path = activity.getFileStreamPath(dbFileName).getAbsolutePath();
			if (path.indexOf("/files/") > 0) {
				String path0 = path.replace("/files/", "/databases/");
				new File(path0).delete();
			}
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Opens the copied file in the files directory read-only instead of the helper's databases
	 * path, so onCreate and onUpgrade are not run by this path. Any open failure becomes an Error.
	 */
	public SQLiteDatabase getReadableDatabase() {

		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbFileName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			return db;
		} catch (SQLiteException e) {
		}
		throw new Error("database copy error");
	}

	/**
	 * Same as getReadableDatabase, but opens read-write.
	 */
	public SQLiteDatabase getWritableDatabase() {

		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFileStreamPath(dbFileName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			return db;
		} catch (SQLiteException e) {
		}
		throw new Error("database copy error");
	}

	/**
	 * Left empty: schema and data come from the copied assets, and versioning is done by
	 * prepareDatabase.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
