/*
 * Resolves a card's line and station codes to bus stops. It queries the bundled stop database only
 * when the raw line code maps to a nonzero request code. When that yields nothing, it returns one
 * placeholder stop named after the default operator.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusStopProvider {

    private final Activity activity;

    public BusStopProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only raw code 0 maps to 1001; any other value gives 0, so loadBusStops skips the database.
     */
    public int resolveRequestCode(int rawLineCode) {
        switch (rawLineCode) {
            case 0:
                return 1001;
            default:
                return 0;
        }
    }

    public ArrayList<CardData.BusStop> loadBusStops(int rawLineCode, int stationCode, int stopCode) {
        ArrayList<CardData.BusStop> stops = new ArrayList<>();

        int lineCode = resolveRequestCode(rawLineCode);

        if (lineCode != 0) {
            int version = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);

            BusStopDatabase db = new BusStopDatabase(activity, version);

            ArrayList<CardData.BusStop> stopCodes = db.queryStops(
                    false, lineCode, false, stationCode, stopCode);

            // The first row with no name ends the copy, and later rows are dropped.
            for (CardData.BusStop stop : stopCodes) {
                if (MainActivity.nfcReader.isNullOrEmpty(stop.name)) {
                    break;
                }
                CardData.BusStop clone = new CardData.BusStop(stop);
                clone.id = String.format("%X-%04X", rawLineCode, stationCode);
                stops.add(clone);
            }
        }

        // 該当するバス停がない場合は既定の事業者名を入れておく
        if (stops.size() == 0) {
            CardData.BusStop stop = new CardData.BusStop();
            stop.id = String.format("%X-%04X", rawLineCode, stationCode);
            stop.stationCode = String.format("%04X", stationCode);
            // 1001 as four hex digits is "03E9".
            stop.lineCode = String.format("%04X", 1001);
            stop.name = activity.getString(R.string.epriz_kitamibus);
            stops.add(stop);
        }
        return stops;
    }
}
