/*
 * Queries BusStopDatabase for a location code and returns copies of the stops found, each labelled
 * with that code in hex and decimal.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class FilteredBusStopFetcher {

    /**
     * This field holds the activity passed to this instance's constructor.
     */
    private final Activity activity;

    public FilteredBusStopFetcher(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<CardData.BusStop> fetchFiltered(long locationCode, int maxCount) {
        ArrayList<CardData.BusStop> resultList = new ArrayList<>();
        int dbVersion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);

        for (CardData.BusStop stopEntry : new BusStopDatabase(activity, dbVersion)
                .queryStops(false, 3734, false, locationCode, maxCount)) {
            // The loop stops at the first stop with an empty name, so later entries are dropped
            // rather than skipped.
            if (MainActivity.nfcReader.isNullOrEmpty(stopEntry.name)) {
                break;
            }

            CardData.BusStop filtered = new CardData.BusStop(stopEntry);
            // For locationCode 300 this gives "012C(300)", and hexCode below gives "012C".
            filtered.displayCode = String.format("%04X(%d)", locationCode, locationCode);
            filtered.hexCode = String.format("%04X", locationCode);
            resultList.add(filtered);
        }

        return resultList;
    }
}
