/*
 * Answers read-only lookups against a prebuilt SQLite file copied from an app asset into the files
 * directory. Each query first runs prepareDatabase, which deletes a copy under the databases
 * directory, compares the file's stored version with the static dbVersion, and recopies and
 * restamps on mismatch; the file is then opened directly by the overridden getReadableDatabase.
 * findByCard filters by card name, id and an inclusive range, findNearby filters by distance from
 * a point, and both build records through readRecord.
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

import jp.co.pelvodex.nfc.allinone.CardData.BusStop;
import jp.co.pelvodex.nfc.allinone.CardData.NearbyResult;
import jp.co.pelvodex.nfc.allinone.AppHelper.CoordinateParser;
import jp.co.pelvodex.nfc.allinone.AppHelper.FieldSplitter;
import jp.co.pelvodex.nfc.allinone.AppHelper.LabeledValue;

public final class OriginalEmoneyDbHelper extends SQLiteOpenHelper
{
	private Activity activity;
	
	private static String tableName = "original_emoney";
	private static String assetName = "original_emoney.db";
	
	/**
	 * Static, so constructing any helper sets the expected version for all instances.
	 */
	private static int dbVersion;
	
	private SQLiteDatabase database;
	
	/**
	 * If preparing or opening raises SQLException, returns one placeholder record with an empty
	 * c_name and null names; an Error from prepareDatabase or getReadableDatabase is not caught
	 * and propagates. No matching rows gives an empty list.
	 */
	public ArrayList<BusStop> findByCard(String line_code, String end_code, int from)
	{
		ArrayList<BusStop> historyData = new ArrayList<BusStop>();
		
		SQLiteDatabase database;
		
		try 
		{
			prepareDatabase();
			database = this.getReadableDatabase();
		} 
		catch (SQLException e) {
		        e.printStackTrace();
			BusStop etr = new BusStop();
			etr.c_name = "";
			etr.line_name = null;
			etr.line_code = null;
			etr.station_name = null;
			etr.station_post = null;
			historyData.add(etr);
			return historyData;
		}
		
		// Card name and id are bound as parameters while from is concatenated; a row with start
		// 100 and end 200 matches from values 100 through 200, and rows with negative idx are
		// excluded.
		String sql = "SELECT * FROM " + tableName + " where cardname=? and "
				+ "id=? and idx>=0 and start<=" + from + " and end>=" + from + ";";
		
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(line_code), String.valueOf(end_code) });
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				BusStop etr = readRecord(cursor);

				historyData.add(etr);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();

		return historyData;
	}
	
	public ArrayList<NearbyResult> findNearby(String coordinate, int idx, float gpsRange)
	{
		ArrayList<NearbyResult> nearbyResult = new ArrayList<NearbyResult>();
		
		// Fields 0 and 1 of the query coordinate are read as latitude and longitude; if either
		// fails to parse, an empty list comes back before the database is touched.
		CoordinateParser coords1 = new CoordinateParser(coordinate);
		
		double l1_lat, l1_lon;
		
		try
		{
			l1_lat = Double.parseDouble(coords1.get(0));
			l1_lon = Double.parseDouble(coords1.get(1));
		}
		catch (NumberFormatException e) {
			return nearbyResult;
		}

		SQLiteDatabase database;
		
		try 
		{
			prepareDatabase();
			database = this.getReadableDatabase();
		} 
		catch (SQLException e) {
		        e.printStackTrace();
			return nearbyResult;
		}
		catch (Error e) {
			e.printStackTrace();
			return nearbyResult;
		}
		
		String sql = "SELECT * FROM " + tableName + " where "
				+ "coordinate != '' and idx>=-50 and "
				+ "start<=" + idx + " and end>=" + idx + ";";

		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				String coord = cursor.getString(cursor.getColumnIndex("coordinate"));
				
				// A stored coordinate is reduced to the first FieldSplitter field, then the first
				// LabeledValue entry, before being parsed.
				FieldSplitter coords0 = new FieldSplitter(coord);
				
				coord = coords0.get(0);
				
				LabeledValue hash0 = new LabeledValue(coord);
				
				coord = hash0.get(0);
				
				CoordinateParser coords2 = new CoordinateParser(coord);
				
				double l2_lat, l2_lon;
				
				try
				{
				l2_lat = Double.parseDouble(coords2.get(0));
				l2_lon = Double.parseDouble(coords2.get(1));
				}
				catch (NumberFormatException nfe) {
					// In a do-while, continue jumps to the moveToNext condition, so a row with an
					// unparsable coordinate is skipped and the loop still advances.
					continue;
				}
				
				float[] d = new float[3];
				// d[0] receives the distance in meters; the test is strict, so with gpsRange 150 a
				// row 120 m away is kept and one exactly 150 m away is dropped. Results keep
				// cursor order.
				Location.distanceBetween(l2_lat, l2_lon, l1_lat, l1_lon, d);            	
			
				if (d[0] < gpsRange)
				{
					BusStop etr = readRecord(cursor);
	
					NearbyResult nr = new NearbyResult();
					
					nr.distance = d[0];
					nr.shop = etr;
					
					nearbyResult.add(nr);
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();

		return nearbyResult;	
	}
	
	/**
	 * Copies the cursor's current row into a new BusStop, splitting each name column into a main
	 * part and a sub part; c_name, c_id and c_post stay blank and region is always "-".
	 */
	public BusStop readRecord(Cursor cursor)
	{	
		BusStop tRecord = new BusStop();
		
		tRecord.c_name = "";
		tRecord.c_id = "";
		tRecord.c_post = "";
		
		tRecord.info.cardName = cursor.getString(cursor.getColumnIndex("cardname"));
		
		tRecord.index = cursor.getString(cursor.getColumnIndex("idx"));

		// start and end are zero-padded to eight digits, so 1234 becomes "00001234".
		tRecord.line_start = String.format("%08d", cursor.getInt(cursor.getColumnIndex("start")));
		tRecord.line_end   = String.format("%08d", cursor.getInt(cursor.getColumnIndex("end"  )));
				
		tRecord.info.category = cursor.getString(cursor.getColumnIndex("category"));
		
		FieldSplitter shop1N = new FieldSplitter(cursor.getString(cursor.getColumnIndex("shop1")));
		
		tRecord.shop1 = shop1N.get(0);
		tRecord.shop1Sub = shop1N.get(1);
		// The lists and report forms read shop1, the details dialog (StationInfoDialog) name.
		tRecord.name = tRecord.shop1;
		
		FieldSplitter kanaN = new FieldSplitter(cursor.getString(cursor.getColumnIndex("kananame")));
		
		tRecord.kanaName = kanaN.get(0);
		tRecord.kanaNameSub = kanaN.get(1);
		
		FieldSplitter shop2N = new FieldSplitter(cursor.getString(cursor.getColumnIndex("shop2")));
		
		tRecord.shop2 = shop2N.get(0);
		tRecord.shop2Sub = shop2N.get(1);
		
		FieldSplitter shop3N = new FieldSplitter(cursor.getString(cursor.getColumnIndex("shop3")));
		
		tRecord.shop3 = shop3N.get(0);
		tRecord.shop3Sub = shop3N.get(1);
				
		tRecord.address = cursor.getString(cursor.getColumnIndex("address"));
		tRecord.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
		
		tRecord.coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));

		tRecord.info.region = "-";
		
		return tRecord;	
	}
	
    /**
     * True only if the copied file opens and its stored version equals dbVersion. A file that will
     * not open gives false with nothing deleted; a file at version 3 when dbVersion is 4 is
     * closed, deleted and gives false.
     */
    public boolean isVersionCurrent()
    {
    	String path = "";
    	
    	SQLiteDatabase checkDb = null;
    	
    	try
    	{
    		path = activity.getFileStreamPath(tableName).getAbsolutePath();
    		checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException e) {}
    	
    	if (checkDb != null)
    	{
    		int version = checkDb.getVersion();
    		int targetVersion = dbVersion;
    		checkDb.close();
 
    		if (version == targetVersion)
    		{
    			return true;
    		}

    		// 異なるデータベースバージョンファイルを削除する
    		File file = new File(path);
    		file.delete();

    	}
    	
    	return false;
    }
	
	/**
	 * Streams the asset into the private file in 1 KB chunks, replacing earlier contents; both
	 * streams are closed in finally blocks even if reading or writing fails.
	 */
	public void copyDatabaseFromAssets() throws IOException
	{
		InputStream input = activity.getAssets().open(assetName);
		try
		{
			FileOutputStream output = activity.openFileOutput(tableName, activity.MODE_PRIVATE);
			try
			{
				byte[] buffer = new byte[1024];
		
				int length;
		
				while ((length = input.read(buffer)) > 0)
				{
					output.write(buffer, 0, length);
				}
		
				output.flush();
			}
			finally
			{
				output.close();
			}
		}
		finally
		{
			input.close();
		}
	}
	
	public void prepareDatabase()
	{
		deleteOldDatabaseFile();
		
		if (!this.isVersionCurrent())
		{
			try 
			{
				// After copying, the file is stamped with dbVersion so the next isVersionCurrent
				// call matches and no recopy happens; a stamping failure is ignored, leaving
				// whatever version the asset carries.
				copyDatabaseFromAssets();
				
				try
				{
					SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(activity.getFileStreamPath(tableName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			    	
			    	if (checkDb != null)
			    	{
			    		checkDb.setVersion(dbVersion);
			    		checkDb.close();
			    	}
				}
				catch(SQLiteException e) {}
			} 
			catch (IOException e) 
			{
				throw new Error("database copy error");
			}
		}
	}

	
	public OriginalEmoneyDbHelper(Activity activity, int databaseVersion)
	{
		super(activity, tableName, null, databaseVersion);
		this.activity = activity;
		this.dbVersion = databaseVersion;
	}

	/**
	 * The overridden open methods bypass the base class, so these callbacks are not driven from
	 * here; versioning is handled by prepareDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
		
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public synchronized void close()
	{
		if (database != null)
		{
			database.close();
		}
		
		super.close();
	}
	
	public void deleteOldDatabaseFile()
	{
		try
		{
			String dbName = activity.getFileStreamPath(tableName).getAbsolutePath();
			
			// Maps the files-directory path to the databases directory, e.g.
			// .../files/original_emoney becomes .../databases/original_emoney, and deletes that
			// file; a path without /files/ after index 0 is left alone.
			if (dbName.indexOf("/files/") > 0)
			{
				dbName = dbName.replace("/files/", "/databases/");
				
				File f = new File(dbName);

				f.delete();
			}
		}
		catch(SQLiteException e) {}			
	}

	/**
	 * Each call opens a new read-only handle on the copied file, which the caller must close;
	 * failure to open becomes an Error.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		try
		{
			SQLiteDatabase database = SQLiteDatabase.openDatabase(activity.getFileStreamPath(tableName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			return database;
		}
		catch(SQLiteException e) {
			throw new Error("database copy error");			
		}
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		try
		{
			SQLiteDatabase database = SQLiteDatabase.openDatabase(activity.getFileStreamPath(tableName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);			
			return database;
		}
		catch(SQLiteException e) {
			throw new Error("database copy error");			
		}
	}


}
