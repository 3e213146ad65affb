/*
 * Opens BusStopDatabase at the version held in the DB_cyberne_busstop_version integer resource.
 * Returns its stop list for a location code, passing maxCount and fixed query flags straight
 * through.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusStopFetcher {
    /**
     * This field holds the activity passed to this instance's constructor.
     */
    private final Activity activity;

    public BusStopFetcher(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<CardData.BusStop> fetch(long locationCode, int maxCount) {
        int dbVersion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);

        return new BusStopDatabase(activity, dbVersion)
                .queryStops(false, 3210, true, locationCode, maxCount);
    }
}
