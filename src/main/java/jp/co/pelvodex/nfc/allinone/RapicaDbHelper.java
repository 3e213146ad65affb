/*
 * Resolves bus stop records for a card from a prebuilt SQLite file assembled from two asset parts.
 * searchRecords derives a hex card number and a lookup key from the enterprise id, runs
 * prepareDatabase (delete the databases-directory copy, check the stored version, recopy and stamp
 * on mismatch), then opens the file directly and maps matching rows. When id is 0, preparation
 * fails with SQLException, or nothing matches, it returns one placeholder carrying the card number
 * and enterprise description. searchCyberne delegates to BusDatabaseHelper, and lineCodeFor maps
 * an enterprise id to a fixed code.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.res.Resources;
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

import jp.co.pelvodex.nfc.allinone.CardData.BusStop;
import jp.co.pelvodex.nfc.allinone.CardData.BusInfo;
import jp.co.pelvodex.nfc.allinone.CardData.CardType;

public final class RapicaDbHelper extends SQLiteOpenHelper
{
	private Activity activity;
	
	private static String tableName = "rapica";
	private static String assetName1 = tableName + ".db1";
	private static String assetName2 = tableName + ".db2";
	
	private static int dbVersion;
	
	private SQLiteDatabase database;
	
	public ArrayList<BusStop> searchRecords(int enterprise_id, long ext_id, long id, int id_digit_count, int search_offset)
	{
		String line_name    = "";
		String card_type_description = "";
		
		int line_name_1_res_id  = 0;
		int line_name_2_res_id  = 0;
		int line_name_3_res_id  = 0;
		int line_name_4_res_id  = 0;
		int line_name_5_res_id  = 0;
		
		// line_number is id in uppercase hex padded to id_digit_count/4 digits; with 16 and id
		// 0x1A2B it is "1A2B".
		String line_number = String.format("%0" + String.format("%d", id_digit_count / 4) + "X", id);

		switch(enterprise_id)
		{
			case 1:
				// For enterprises 1 and 2 the key is id shifted right 4 bits, masked to 28 bits,
				// printed as seven hex digits and cut to the last five: id 0x123456789 gives
				// "2345678", then "45678".
				line_name   = String.format("%07X",  0x0fffffff & (id >> 4));
				line_name   = line_name.substring(line_name.length() - 5);
				line_name_1_res_id = R.string.epriz_kagoshimashi;
				break;
			case 2:
				line_name   = String.format("%07X",  0x0fffffff & (id >> 4));
				line_name   = line_name.substring(line_name.length() - 5);
				line_name_2_res_id = R.string.epriz_nangoku;
				break;
			case 3:
				// For enterprise 3 the shifted id is masked to 24 bits and padded to at least five
				// digits without truncation: id 0x12340 gives "01234".
				line_name   = String.format("%05X",  0xffffff & (id >> 4));
				line_name_3_res_id = R.string.epriz_jrq_bus;
				break;	
			case 4:
				// For enterprises 4 and 5 the key is the plain card number, and the displayed
				// number gains ext_id as eight hex digits in front.
				line_name   = line_number;
				line_number = String.format("%08X", ext_id) + line_number;
				line_name_4_res_id = R.string.epriz_iwasaki;
				break;
			case 5:
				line_name   = line_number;
				line_number = String.format("%08X", ext_id) + line_number;
				line_name_5_res_id = R.string.epriz_hayashida;
				break;
		}

		// Only the matched case sets a resource id, so at most one of these applies; an enterprise
		// id outside 1 to 5 leaves line_name and the description empty.
		if (line_name_1_res_id != 0) card_type_description = activity.getString(line_name_1_res_id);
		
		if (line_name_2_res_id != 0) card_type_description = activity.getString(line_name_2_res_id);
		if (line_name_3_res_id != 0) card_type_description = activity.getString(line_name_3_res_id);
		if (line_name_4_res_id != 0) card_type_description = activity.getString(line_name_4_res_id);
		if (line_name_5_res_id != 0) card_type_description = activity.getString(line_name_5_res_id);
		
		ArrayList<BusStop> historyData = new ArrayList<BusStop>();
		
		// A zero id returns the placeholder without touching the database.
		if (id == 0)
		{
			BusStop etr = new BusStop();
			etr.c_name = line_number;
			etr.line_name = card_type_description;
			historyData.add(etr);
			return historyData;
		}
		
		SQLiteDatabase database;
		
		try 
		{
			prepareDatabase();
			database = this.getReadableDatabase();
		} 
		catch (SQLException e) {
		        e.printStackTrace();
			BusStop etr = new BusStop();
			etr.c_name = line_number;
			etr.line_name = card_type_description;
			historyData.add(etr);
			return historyData;
		}
			
		String sql ="SELECT * FROM " + tableName + " where entid='" + enterprise_id + "' and ";
		
		// Only enterprises 4 and up are filtered by extid, printed as at least four hex digits,
		// e.g. ext_id 0x12 gives "0012".
		if (enterprise_id >= 4)
		{
			sql += "extid='" + String.format("%04X", ext_id) + "' and ";
		}
		
		// The search_offset range check is inclusive at both ends; rows with negative idx are
		// excluded.
		sql += "_id='" + line_name + "' and idx>=0 and start<=" + search_offset + " and end>=" + search_offset + ";";
		
		Cursor cursor = database.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				BusStop etr = new BusStop();
				
				// Both c_name and c_post get the derived card number, and start receives the idx
				// column.
				etr.c_name = line_number;
				etr.c_post = line_number;
				
				etr.start = cursor.getString(cursor.getColumnIndex("idx"));
				
				etr.line_name = cursor.getString(cursor.getColumnIndex("enterprise1"));
				etr.line_name2 = cursor.getString(cursor.getColumnIndex("enterprise2"));
				
				etr.line_start = String.format("%08d", cursor.getInt(cursor.getColumnIndex("start")));
				etr.line_end   = String.format("%08d", cursor.getInt(cursor.getColumnIndex("end"  )));
				
				etr.line_code   = cursor.getString(cursor.getColumnIndex("line"    ));
				etr.line_post   = cursor.getString(cursor.getColumnIndex("keito"   ));
				etr.station_name   = cursor.getString(cursor.getColumnIndex("name"     ));
				etr.station_post   = cursor.getString(cursor.getColumnIndex("subname"  ));
				etr.pay_type    = cursor.getString(cursor.getColumnIndex("vehicle"  ));
				etr.pay_amount   = cursor.getString(cursor.getColumnIndex("ekinumber"  ));
				etr.station_kana    = cursor.getString(cursor.getColumnIndex("kananame"  ));
				etr.station_kanasub    = cursor.getString(cursor.getColumnIndex("kanasubname"  ));
				etr.station_roma    = cursor.getString(cursor.getColumnIndex("romaname"  ));
				
				etr.station_addr   = cursor.getString(cursor.getColumnIndex("address"  ));
				etr.coordinate   = cursor.getString(cursor.getColumnIndex("coordinate"  ));

				if (etr.station_name.length() == 0)
				{
					etr.station_name = null;
				}

				historyData.add(etr);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		
		// This no-match placeholder differs from the others only by pay_type "B".
		if (historyData.size() == 0)
		{
			BusStop etr = new BusStop();
			etr.c_name = line_number;
			etr.line_name = card_type_description;
			etr.pay_type = "B";
			historyData.add(etr);
		}

		return historyData;
	}
	
	/**
	 * Maps enterprise ids 1 to 5 onto 9007 to 9011 in order, e.g. 3 gives 9009; any other id gives
	 * 0.
	 */
	public int lineCodeFor(int enterprise_id)
	{
		int line_code = 0;
		
		switch(enterprise_id)
		{
			case 1:
				line_code = 9007;
				break;
			case 2:
				line_code = 9008;
				break;
			case 3:
				line_code = 9009;
				break;
			case 4:
				line_code = 9010;
				break;
			case 5:
				line_code = 9011;
				break;
		}
		
		return line_code;
	}
	
	/**
	 * A zero id returns an empty list without opening any database; otherwise the version comes
	 * from an integer resource and the query runs through a new BusDatabaseHelper for
	 * CardType.RAPICA.
	 */
	public ArrayList<BusInfo> searchCyberne(CardData cardData, int enterprise_id, long id, int search_offset)
	{
		ArrayList<BusInfo> list = new ArrayList<BusInfo>();
		
		if (id == 0)
		{
			return list;
		}
		
		Resources res = activity.getResources();

		int cyberne_database_version = res.getInteger(R.integer.DB_cyberne_busnum_version);	
		BusDatabaseHelper dbHelper = new BusDatabaseHelper(activity, cyberne_database_version);

		list = dbHelper.queryEntries(true, enterprise_id, id, search_offset, CardType.RAPICA);

		return list;
	}

    /**
     * True only when the file opens and its stored version equals dbVersion; an openable file at
     * another version is closed and deleted first, while one that cannot open is left as is.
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
	 * The file is the byte concatenation of the .db1 asset followed by the .db2 asset, so the copy
	 * order matters. The output is opened first, replacing earlier contents, and every stream is
	 * closed in finally blocks.
	 */
	public void copyFromAssets() throws IOException
	{
		FileOutputStream output = activity.openFileOutput(tableName, activity.MODE_PRIVATE);
		try
		{
			InputStream input = activity.getAssets().open(assetName1);
		
			byte[] buffer = new byte[1024];		
			int length;
		
			try
			{
				while ((length = input.read(buffer)) > 0)
				{
					output.write(buffer, 0, length);
				}
			}
			finally
			{
				input.close();
			}
		
			input = activity.getAssets().open(assetName2);
		
			try
			{
				while ((length = input.read(buffer)) > 0)
				{
					output.write(buffer, 0, length);
				}
			}
			finally
			{
				input.close();
			}
			output.flush();
		}
		finally
		{
			output.close();
		}
	}
	
	public void prepareDatabase()
	{
		deleteOldDatabaseFile();
		
		if (!this.isVersionCurrent())
		{
			try 
			{
				// After copying, the file is stamped with dbVersion so later checks match; a
				// stamping failure is ignored.
				copyFromAssets();
				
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
				// Copy failure becomes SQLException, which searchRecords catches.
				throw new SQLException("database copy error");
			}
		}
	}

	
	/**
	 * Sets the static dbVersion, so the latest constructed helper defines the expected version for
	 * all instances.
	 */
	public RapicaDbHelper(Activity activity, int databaseVersion)
	{
		super(activity, tableName, null, databaseVersion);
		this.activity = activity;
		this.dbVersion = databaseVersion;
	}

	/**
	 * These callbacks are not reached through the overridden open methods, which bypass the base
	 * class.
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
			
			// Deletes the same-named file in the databases directory, e.g. .../files/rapica
			// becomes .../databases/rapica.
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
	 * Opens a new read-only handle each call, which the caller must close; failure becomes
	 * SQLException, unlike getWritableDatabase, which throws Error.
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
			throw new SQLException("database copy error");			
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
