/*
 * Looks up bus stops for a numeric key in BusStopDatabase, opened with the version from an integer
 * resource. It queries with 3635 first and then 3645, and the first query whose first row carries
 * a non-empty label supplies the result. Only when neither does is a single placeholder stop built
 * from the key.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Each instance searches with the activity passed to its own constructor.
 */
public final class BusStopSearch {
    private final Activity context;

    public BusStopSearch(Activity activity) {
        this.context = activity;
    }

    public ArrayList<CardData.BusStop> search(int key, int max_items) {
        ArrayList<CardData.BusStop> retList = new ArrayList<CardData.BusStop>();
        int version = context.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
        
        BusStopDatabase db = new BusStopDatabase(context, version);
        ArrayList<CardData.BusStop> stops  = db.queryStops(false, 3635, false, (long) key, max_items);
        if (stops.size() > 0 && stops.get(0).label != null && stops.get(0).label.length() > 0) {
            for (CardData.BusStop stop : stops) {
                // Copying stops at the first row with an empty name, so later rows are dropped; if
                // the first row has no name, an empty list is returned despite the label check.
                if (MainActivity.nfcReader.isNullOrEmpty(stop.name)) break;
                CardData.BusStop tmpStop = new CardData.BusStop(stop);
                // The key is written as at least four uppercase hex digits, e.g. key 291 gives
                // "0123", while a negative key gives eight digits.
                tmpStop.code = String.format("%04X", key);
                retList.add(tmpStop);
            }
            return retList;
        }

        stops = db.queryStops(false, 3645, false, (long) key, max_items);
        if (stops.size() > 0 && stops.get(0).label != null && stops.get(0).label.length() > 0) {
            for (CardData.BusStop stop : stops) {
                if (MainActivity.nfcReader.isNullOrEmpty(stop.name)) break;
                CardData.BusStop tmpStop = new CardData.BusStop(stop);
                tmpStop.code = String.format("%04X", key);
                retList.add(tmpStop);
            }
            return retList;
        }

        if (retList.size() == 0) {
            CardData.BusStop tmpStop = new CardData.BusStop();
            tmpStop.code = String.format("%04X", key);
            // Keys below 0x1000 (4096) take epriz_sanyobus and the rest epriz_shinki, e.g. 0x0FFF
            // picks the first and 0x1000 the second.
            tmpStop.name = context.getString(key < 0x1000 ? R.string.epriz_sanyobus : R.string.epriz_shinki);
            // 3635 formats as "0E33".
            tmpStop.groupCode = String.format("%04X", 3635);
            tmpStop.baseCode = tmpStop.code;
            tmpStop.kind = "B";
            retList.add(tmpStop);
        }
        
        return retList;
    }
}
