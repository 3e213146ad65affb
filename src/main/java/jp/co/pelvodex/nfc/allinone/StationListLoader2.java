/*
 * Builds the stop list for a given code. Code 0 yields a single stop built in memory. Any other
 * code is looked up in BusStopDatabase, opened with the database version read from the app's
 * integer resources.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/*

駅一覧データを読み込むクラス

*/

public final class StationListLoader2 {

	// 実行中のアクティビティ
	private final MainActivity activity;

    // コンストラクタ
	public StationListLoader2(final Activity act) {
		// Stored per instance; act must be a MainActivity or the cast throws.
		this.activity = (MainActivity)act;
	}

    // 駅一覧読み込み
	public ArrayList<CardData.BusStop> loadStations(final int station1Code,
											final int transferLimits) {
		ArrayList<CardData.BusStop> stations = new ArrayList<CardData.BusStop>();

		boolean BUS = false;
		if (station1Code == 0x0000) { // 駅コード0はデータベースを引かずにそのまま返す
			// The in-memory stop gets code "0000", a four-digit hex region code, and a display
			// code equal to its code.
			CardData.BusStop station = new CardData.BusStop();
			stations.add(station);
			station.code = String.format("%04X", station1Code);
			station.regionCode = String.format("%04X", 0x0d83);
			station.displayCode = station.code;
		}
		else {
            // 駅データベースから取り出す
            int version = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
            BusStopDatabase stationDb = new BusStopDatabase(activity, version);
            // BUS is false here, and the region constant is the same one given to the in-memory
            // stop; transferLimits is passed through unchanged.
            stations = stationDb.queryStops(BUS, 0x0d83, true,
                                            station1Code, transferLimits);
            }

		return stations;
	}

}
