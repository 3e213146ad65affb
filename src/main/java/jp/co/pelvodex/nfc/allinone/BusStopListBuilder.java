/*
 * Turns a numeric stop code into a list of stop entries for display, taken from the stop database
 * or built in place. A returned list always holds at least one entry. Code 0xFFFF gives one fixed
 * entry named from resources and never touches the database. A query with no results gets one
 * entry that carries only the codes.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Each builder keeps the activity passed to its own constructor.
 */
public final class BusStopListBuilder {

	private final Activity activity;

	public BusStopListBuilder(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<CardData.BusStop> loadStops(long code, int area) {
        ArrayList<CardData.BusStop> busstops = new ArrayList<>();
        boolean match_or_like = true;
        // With %04X this prints as "0E51", the area code on every entry built here.
        int areaCode = 3665;
        if (code == 0xFFFF) {
            CardData.BusStop nfcia = new CardData.BusStop();
            nfcia.code = String.format("%04X", code);
            nfcia.name = activity.getString(R.string.epriz_narakotsu);
            nfcia.areaCode = String.format("%04X", areaCode);
            nfcia.rawCode = nfcia.code;
            nfcia.subName = "";
            nfcia.altName = null;
            nfcia.kind = "B";
            busstops.add(nfcia);
            return busstops;
        }
        // Each call opens a new database helper, with the version read from an integer resource.
        int dbversion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
        BusStopDatabase busstopdb = new BusStopDatabase(activity, dbversion);
        busstops = busstopdb.queryStops(false, areaCode, match_or_like, code, area);
        if (busstops.size() == 0) {
            CardData.BusStop nfcia = new CardData.BusStop();
            nfcia.code = String.format("%04X", code);
            nfcia.areaCode = String.format("%04X", areaCode);
            nfcia.rawCode = nfcia.code;
            nfcia.kind = "B";
            busstops.add(nfcia);
        }
        return busstops;
    }
	
	
}
