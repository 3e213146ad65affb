/*
 * Builds the list of bus-stop entries for one card record from ver, sCode and sDate. The low four
 * bits of sCode pick a search kind: a zero ver gives one placeholder entry, and kinds 7 and 1/15
 * read BusStopDatabase twice, once with 3633 and once with 3618, in opposite orders. The second
 * query is skipped for dates below 20160315 unless the kind is 15. Each query loop stops at the
 * first row whose name is null or empty, and any other kind with a nonzero ver returns an empty
 * list.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////
public final class BusRecordLoader
{
	/**
	 * The activity passed to this loader's constructor, used for resources and the database.
	 */
	private final Activity activity;

	////////////////////////////////////////////////
	// コンストラクタ
	public BusRecordLoader(Activity activity)
	{
		this.activity = activity;
	}

	////////////////////////////////////////////////
	// バス停名データの取得
	public ArrayList<CardData.BusStop> loadRecords(final AppHelper helper, final long ver, final int sCode, final int sDate)
	{
		ArrayList<CardData.BusStop> stops = new ArrayList<>();
		// Only the low four bits count: sCode 0x23 gives scode 3, which maps to search kind 1.
		int scode = sCode & 15;
		// scode の下位4ビットから検索種別を決定
		int select;
		switch(scode)
		{
		    case 0: select = 0xF; break;
		    case 1: select = 1;   break;
		    case 2: select = 7; break;
		    case 3: select = 1;   break;
		    case 7: select = 7; break;
		    case 9: select = 1;   break;
		    // scode values 4, 5, 6, 8 and 10 to 15 get kind 0, which matches no query branch
		    // below.
		    default:select = 0;   break;	// その他
		}
		// ver が 0 の場合
		if(ver==0) {
			// For ver 0 no database is read; scode 2, for example, yields one entry with key
			// "2-0000", code "0007" and number "0000".
			CardData.BusStop info = new CardData.BusStop();
			info.key = String.format("%X-%04X", scode, ver);
			info.code = String.format("%04X", select);
			info.number = String.format("%04X", ver);
			stops.add(info);
			return stops;
		}
		// 検索種別 7 の場合
		else if(select==7)
		{
			// The database version comes from an integer resource, so changing that resource
			// changes which BusStopDatabase is opened.
			final int DB_BUSSTOP_VER = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
			BusStopDatabase dba  = new BusStopDatabase(activity, DB_BUSSTOP_VER);
	        for (CardData.BusStop stop : dba.queryStops(false, 3633, true , ver, sDate)) {
				// This is a break, not a skip: rows after the first nameless one are never added.
				if(helper.isNullOrEmpty(stop.name)) break;//中止チェック
				CardData.BusStop entry = new CardData.BusStop(stop);
				entry.key  = String.format("%X-%04X", scode, ver);
				// These entries convert ver through toBcd, while entries from the other
				// query use ver as is.
				entry.number = String.format("%04X", MainActivity.nfcReader.toBcd(ver));
				stops.add(entry);
	        }
			// select is always 7 in this branch, so this reduces to sDate < 20160315, and earlier
			// dates get only the 3633 rows.
			if(sDate < 20160315 && select != 0xF) {
				return stops;
			}
	        for (CardData.BusStop stop : dba.queryStops(false, 3618, false, ver, sDate)) {
				if(helper.isNullOrEmpty(stop.name)) break;//中止チェック
				CardData.BusStop entry = new CardData.BusStop(stop);
				entry.key  = String.format("%X-%04X", scode, ver);
		   		// Rows from this query have their name, code and kind overwritten, so only the
		   		// other copied fields keep database values.
		   		entry.name  = activity.getString(R.string.epriz_hanqbus);
		  		entry.code  = String.format("%04X", 3618);
		  		entry.number  = String.format("%04X", ver);
		  		entry.kind  = "B";
		  		stops.add(entry);
	        }
			return stops;
		}
		// 検索種別 1 または 15 の場合
		else if(select==1 || select==0xF)
		{
			final int DB_BUSSTOP_VER = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
			BusStopDatabase dba  = new BusStopDatabase(activity, DB_BUSSTOP_VER);
	        for (CardData.BusStop stop : dba.queryStops(false, 3618, false, ver, sDate)) {
				if(helper.isNullOrEmpty(stop.name)) break;//中止チェック
				CardData.BusStop entry = new CardData.BusStop(stop);
				entry.key  = String.format("%X-%04X", scode, ver);
		  		entry.number  = String.format("%04X", ver);
		   		stops.add(entry);
	        }
			// For kind 15 (scode 0) the second query always runs; for kind 1 it runs only when
			// sDate is at least 20160315.
			if(sDate < 20160315 && select != 0xF) {
				return stops;
			}
	        for (CardData.BusStop stop : dba.queryStops(false, 3633, true , ver, sDate)) {
				if(helper.isNullOrEmpty(stop.name)) break;//中止チェック
				CardData.BusStop entry = new CardData.BusStop(stop);
				entry.key  = String.format("%X-%04X", scode, ver);
		   		entry.name  = activity.getString(R.string.epriz_hanshinbus);
		   		entry.code  = String.format("%04X", 3633);
		   		entry.number  = String.format("%04X", MainActivity.nfcReader.toBcd(ver));
		  		entry.kind  = "B";
		   		stops.add(entry);
	        }
		}
        // Also reached by kind 0 with a nonzero ver, returning the empty list created at the
        // start.
        return stops;
    }
}
