/*
 * Looks up station rows for a key in the bus-stop database, querying with 65538 and a true third
 * flag, and returns copies of the rows up to the first one with an empty name.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class StationSearch {
    private final Activity context;

    public StationSearch(Activity activity) {
        this.context = activity;
    }

    public ArrayList<CardData.BusStop> search(int key, int max_items) {
        ArrayList<CardData.BusStop> retList = new ArrayList<CardData.BusStop>();
        int version = context.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
        
        BusStopDatabase db = new BusStopDatabase(context, version);
        ArrayList<CardData.BusStop> stops  = db.queryStops(false, 65538, true, (long) key, max_items);
        for (CardData.BusStop stop : stops) {
            // An empty query or a nameless first row gives an empty list; unlike the bus-stop
            // search, no fallback entry is added.
            if (MainActivity.nfcReader.isNullOrEmpty(stop.name)) break;
            CardData.BusStop tmpStop = new CardData.BusStop(stop);
            // The code comes from toBcd(key), not the raw key, formatted as four uppercase
            // hex digits.
            tmpStop.code = String.format("%04X", MainActivity.nfcReader.toBcd(key));
            retList.add(tmpStop);
        }
        return retList;
    }
}
