/*
 * Loads the bus stops for an area code and clock value from a BusStopDatabase opened at the
 * version in an integer resource. It passes fixed query arguments and returns the query's list
 * unchanged.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.res.Resources;

import java.util.ArrayList;

public final class StopLoader {
    private final Activity activity;

    public StopLoader(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<CardData.BusStop> loadStops(
            int areaCode, int currentClock){

        ArrayList<CardData.BusStop> stops;
        Resources res = activity.getResources();
        int version = res.getInteger(R.integer.DB_cyberne_busstop_version);
        BusStopDatabase database = new BusStopDatabase(activity, version);

        stops = database.queryStops(false, 2580,
                false, areaCode, currentClock);

        return stops;
    }

}
