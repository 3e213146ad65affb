/*
 * Looks up transit names, fare records, bus stops and bus routes for a card, using the activity
 * for string resources and database helpers. Names come from fixed switches on operator and line
 * codes. loadRecords, loadBusStops and loadBusRoutes each open a database helper whose version is
 * read from an integer resource. In loadBusStops, getLineCode picks the class digit to match, and
 * getStationName supplies the name for single or placeholder stops.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class TransitDataLoader {

	/**
	 * This field holds the activity passed to this instance's constructor.
	 */
	private final Activity activity;

	public TransitDataLoader(Activity activity) {
		this.activity = activity;
	}

	public String getLineName(int operatorCode) {
		// Two operator codes map to names, and any other code returns an empty string.
		switch (operatorCode) {
			case 0x05D3: return activity.getString(R.string.epriz_iyotetsu);
			case 0x0FF0: return activity.getString(R.string.epriz_tosaden);
			default: return "";
		}
	}

	public String getStationName(int operatorCode, int lineCode) {
		switch (operatorCode) {
			case 0x05D3:
				if (lineCode == 1)
					return activity.getString(R.string.epriz_iyotetsu);
				if (lineCode == 3)
					return activity.getString(R.string.epriz_iyotetsu);
			case 0x0FF0:
				switch (lineCode) {
					case 1: return activity.getString(R.string.epriz_tosaden);
					case 2: return activity.getString(R.string.epriz_tosaden);
					case 4: return activity.getString(R.string.epriz_tosaden);
					case 3: return activity.getString(R.string.epriz_tosaden);
					case 5: return activity.getString(R.string.epriz_kenko_hokubu);
					case 6: return activity.getString(R.string.epriz_kochi_seinan);
					case 7: return activity.getString(R.string.epriz_kochi_tobu);
					case 8: return activity.getString(R.string.epriz_kochi_koryo);
					case 9: return activity.getString(R.string.epriz_jr4_ekimae);
				}
			default: return "";
		}
	}

	public ArrayList<CardData.FareRecord> loadRecords(CardData card, long serialNumber, int fareListIndex) {

		// The helper is opened with the version number kept in resources.
		int DB_VERSION = activity.getResources().getInteger(R.integer.db_gate_version);

		int gateType = 3;
		int fareListType = 0xC500;
		boolean isFuzzy = false;

		// The query uses fixed gate and fare-list types with exact, not fuzzy, matching.
		ArrayList<CardData.FareRecord> fareHistory = new GateDatabaseHelper(activity, DB_VERSION).queryGates
				(card, gateType, fareListType, serialNumber, fareListIndex, isFuzzy);

		return fareHistory;

	}

	/**
	 * Always returns at least one stop. With operatorCode 0 the database is skipped and only the
	 * placeholder is returned. The vehicle kind ("B" when the row has none) is the "vehicle" field
	 * the history page reads (the rows' own column, never null from the database).
	 */
	public ArrayList<CardData.BusStop> loadBusStops(AppHelper helper, int serialNumber, int lineCode, int operatorCode, int fareListIndex) {

		ArrayList<CardData.BusStop> stops = new ArrayList<CardData.BusStop>();

		// imageId is the digit a stop's typeCode must end in; it is -1 for unknown line codes,
		// which skips the matching below.
		int imageId = getLineCode(lineCode);
		String stopName = getStationName(operatorCode, lineCode);

		if (operatorCode != 0) {

			int DB_VERSION = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
			ArrayList<CardData.BusStop> queryStops = new BusStopDatabase(activity, DB_VERSION)
					.queryStops(false, operatorCode, true, serialNumber, fareListIndex);

			if (imageId > 0) {

				for (CardData.BusStop stop: queryStops) {

					if (helper.isNullOrEmpty(stop.typeCode) == false) {
						if (helper.toInt(stop.typeCode) % 10 == imageId) {

							CardData.BusStop busStop = new CardData.BusStop(stop);

							busStop.id = String.format("%X-%04X", lineCode, serialNumber);
							if (helper.isNullOrEmpty(busStop.vehicle))
								busStop.vehicle = "B";
							stops.add(busStop);
							return stops;

						}
					}

				}

				// With no match and exactly one row, that row takes the station name, its subName
				// and note are cleared, and its typeCode becomes 90 plus its last digit, so 37
				// becomes 97.
				if (queryStops.size() == 1) {

					CardData.BusStop stop = queryStops.get(0);
					CardData.BusStop busStop = new CardData.BusStop(stop);

					int classCode = -1;
					if (helper.isNullOrEmpty(stop.typeCode) == false)
						classCode = helper.toInt(stop.typeCode) % 10;

					busStop.id = String.format("%X-%04X", lineCode, serialNumber);
					busStop.name = stopName;
					busStop.subName = "";
					busStop.note = "";

					if (classCode >= 0)
						busStop.typeCode = Integer.toString(90 + classCode);

					if (helper.isNullOrEmpty(busStop.vehicle))
						busStop.vehicle = "B";
					stops.add(busStop);

					return stops;

				}

			}

			// Otherwise every row is copied with the same id and typeCode rewrite, keeping its own
			// name.
			for (CardData.BusStop stop: queryStops) {

				CardData.BusStop busStop = new CardData.BusStop(stop);

				int classCode = -1;
				if (helper.isNullOrEmpty(stop.typeCode) == false)
					classCode = helper.toInt(stop.typeCode) % 10;

				busStop.id = String.format("%X-%04X", lineCode, serialNumber);

				if (classCode >= 0)
					busStop.typeCode = Integer.toString(90 + classCode);

				if (helper.isNullOrEmpty(busStop.vehicle))
					busStop.vehicle = "B";
				stops.add(busStop);

			}

		}

		// An empty result yields one placeholder stop built from the codes; for example, operator
		// 0x0FF0 gives operatorHex 0FF0.
		if (stops.size() == 0) {

			CardData.BusStop stop = new CardData.BusStop();
			stop.id = String.format("%X-%04X", lineCode, serialNumber);
			stop.name = stopName;
			stop.operatorHex = String.format("%04X", operatorCode);
			stop.serialHex = String.format("%04X", serialNumber);
			stop.vehicle = "B";
			stops.add(stop);

		}

		return stops;

	}

	public ArrayList<CardData.BusInfo> loadBusRoutes(AppHelper helper, int operatorCode, long areaCode, int serialNumber) {

		ArrayList<CardData.BusInfo> routes = new ArrayList<CardData.BusInfo>();

		// Area code 0 returns an empty list without opening the database.
		if (areaCode == 0)
			return routes;

		int DB_VERSION = activity.getResources().getInteger(R.integer.DB_cyberne_busnum_version);

		BusDatabaseHelper db_helper = new BusDatabaseHelper(activity, DB_VERSION);

		CardData.CardType card_type;
		if (operatorCode != 0)
			card_type = CardData.CardType.IC_E_CARD;
		else {
			// Operator 0 is treated as 0x0FF0, and both branches query with the same card type.
			operatorCode = 0x0FF0;
			card_type = CardData.CardType.IC_E_CARD;
		}

		routes = db_helper.queryEntries(true, operatorCode, areaCode, serialNumber, card_type);

		return routes;

	}

	public int getLineCode(int lineCode) {
		switch (lineCode) {
			case 1: return 1;
			case 2: return 2;
			case 4: return 2;
			case 3: return 3;
			case 5: return 5;
			case 6: return 6;
			case 7: return 7;
			case 8: return 8;
			case 9: return 9;

			default: return -1;
		}
	}

}
