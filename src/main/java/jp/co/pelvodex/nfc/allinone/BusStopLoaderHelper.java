/*
 * Turns a type number into a command code and builds bus stop entries for a type and query from
 * the versioned bus stop database. buildBusStopList keeps matching rows up to the first unnamed
 * one. If it keeps none, it returns one placeholder holding the query in hex, plus the name, note
 * and detail of the first row for the command code when that code is nonzero. Every entry gets a
 * key built from the type and query in hex, and the operator name for the command code.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.CardData.BusStop;

/**
 * Each instance uses the activity passed to its own constructor.
 */
public final class BusStopLoaderHelper {
    private final Activity activity;

    public BusStopLoaderHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Types 1 and 2 share 9004. Types 4, 6 and 9 give a code only when enableFlag is true. Every
     * other type, including 0, 5 and 8, gives 0.
     */
    public int toCommandCode(int type, boolean enableFlag) {
        switch (type) {
            case 1:
            case 2:
                return 9004;
            case 3:
                return 9005;
            case 4:
                if (enableFlag) {
                    return 65539;
                }
                return 0;
            case 6:
                if (enableFlag) {
                    return 65540;
                }
                return 0;
            case 7:
                return 9002;
            case 9:
                if (enableFlag) {
                    return 9031;
                }
                return 0;
            case 10:
                return 9032;
            default:
                return 0;
        }
    }

    public ArrayList<BusStop> buildBusStopList(int type, int query, int limit) {
        ArrayList<BusStop> result = new ArrayList<>();
        BusStopDatabase database = new BusStopDatabase(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version));
        int code = toCommandCode(type, true);
        // Type 0 maps to code 0, so it passes the query where other types pass the command code,
        // and passes 0 in the query slot.
        if (type == 0) {
            ArrayList<BusStop> stops = database.queryStops(false, query, false, 0, limit);
            if (stops.size() > 0) {
                for (BusStop findStop : stops) {
                    // Stops at the first row whose name is null or empty, so any later rows are
                    // dropped.
                    if (MainActivity.nfcReader.isNullOrEmpty(findStop.name)) {
                        break;
                    }
                    BusStop stop = new BusStop(findStop);
                    // For example, type 10 and query 26 give the key "A-001A".
                    stop.key = String.format("%X-%04X", type, query);
                    stop.operatorName = MainActivity.nfcReader.getOperatorName(code);
                    result.add(stop);
                }
            }
        } else if (code != 0) {
            ArrayList<BusStop> stops = database.queryStops(false, code, false, query, limit);
            // Rows are used only if the first one has a non-empty stop code.
            if (stops.size() > 0 && stops.get(0).stopCode != null && ((BusStop) stops.get(0)).stopCode.length() > 0) {
                for (BusStop findStop : stops) {
                    if (MainActivity.nfcReader.isNullOrEmpty(findStop.name)) {
                        break;
                    }
                    BusStop stop = new BusStop(findStop);
                    stop.key = String.format("%X-%04X", type, query);
                    stop.operatorName = MainActivity.nfcReader.getOperatorName(code);
                    result.add(stop);
                }
            }
        }
        // Types other than 0 whose code is 0 skip both lookups and end here with only key, hexCode
        // and operator name set.
        if (result.size() == 0) {
            BusStop stop = new BusStop();
            stop.key = String.format("%X-%04X", type, query);
            stop.hexCode = String.format("%04X", query);
            stop.operatorName = MainActivity.nfcReader.getOperatorName(code);
            if (code != 0) {
                ArrayList<BusStop> stops = database.queryStops(false, code, false, 0, limit);
                if (stops.size() > 0) {
                    BusStop bus = (BusStop) stops.get(0);
                    stop.key = String.format("%X-%04X", type, query);
                    stop.name = bus.name;
                    stop.note = bus.note;
                    stop.detail = bus.detail;
                }
            }
            result.add(stop);
        }
        return result;
    }
}
