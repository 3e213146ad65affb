/*
 * Builds the bus-stop list for a system code and area code: a system code of 0 yields one
 * synthetic stop, and any other code queries BusStopDatabase opened with the version from
 * resources.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class StationListLoader {

	/**
	 * This field holds the Activity passed to this instance's constructor.
	 */
	private final Activity activity;

	public StationListLoader(Activity param) {
		this.activity = param;
	}
	
	public ArrayList<CardData.BusStop> loadStations(long systemCode, int areaCode) {
		ArrayList<CardData.BusStop> stops = new ArrayList<CardData.BusStop>();
		if (systemCode == 0) {	// コード 0 のときは DB を引かずに一件だけ返す
			CardData.BusStop stop = new CardData.BusStop();
			// Both values are four uppercase hex digits; system code 0 gives "0000", reused as the
			// label.
			stop.code = String.format("%04X", systemCode);
			stop.areaCode = String.format("%04X", 0xD3D);
			stop.label = stop.code;
			stops.add(stop);

		} else {
			int db_version = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
			BusStopDatabase db = new BusStopDatabase(activity, db_version);
			stops = db.queryStops(false, 0xD3D, true, systemCode, areaCode);
		}
		return stops;
	}
}
