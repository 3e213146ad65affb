/*
 * Looks up bus entries and bus stops for the activity given at construction. Each call opens a
 * fresh database helper, and its schema version comes from an integer resource. loadBuses returns
 * an empty list unless a boarding time is given. filterStops either passes the stop query through
 * unchanged or, when boarding, reduces it to a single stop built from the area code.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.res.Resources;

import java.util.ArrayList;

public final class BusSearchHelper {
    private static Activity activity;

    public BusSearchHelper(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<CardData.BusInfo> loadBuses(AppHelper helper,
                                                 long boardingTime, int direction){

        ArrayList<CardData.BusInfo> buses = new ArrayList<>();
        // A boardingTime of zero skips the query entirely, so callers get an empty, non-null list
        // back.
        if (boardingTime != 0){
            Resources res = activity.getResources();
            int version = res.getInteger(R.integer.DB_cyberne_busnum_version);
            BusDatabaseHelper database = new BusDatabaseHelper(activity, version);

            buses = database.queryEntries(true, 3604, boardingTime,
                    direction, CardData.CardType.NATCH);
        }

        return buses;
    }

    public ArrayList<CardData.BusStop> filterStops(
            AppHelper helper, boolean isBoarding, int areaCode, int currentClock){

        ArrayList<CardData.BusStop> rests;
        Resources res = activity.getResources();
        int version = res.getInteger(R.integer.DB_cyberne_busstop_version);
        BusStopDatabase database = new BusStopDatabase(activity, version);

        ArrayList<CardData.BusStop>  stops = database.queryStops(false, 3604,
                false, areaCode, currentClock);
        if (isBoarding){
            rests = new ArrayList<>();

            CardData.BusStop testStop = null;
            // take the first stop of category 31, otherwise build a default one
            for (CardData.BusStop stop : stops) {
                // A stop is copied only when helper does not exclude its operator and its category
                // is 31; after the first such stop, later matches are ignored.
                if (!helper.isExcluded(stop.operatorCode) && helper.getCategory(stop.operatorCode) == 31) {
                    testStop = new CardData.BusStop(stop);
                    // The stop code is replaced by the area code written as at least four
                    // uppercase hex digits, e.g. 300 gives "012C"; a negative code prints all
                    // eight digits, e.g. -1 gives "FFFFFFFF".
                    testStop.stopCode = String.format("%04X", areaCode);
                    break;
                }
            }
            if (testStop == null){
                testStop = new CardData.BusStop();
                testStop.stopCode = String.format("%04X", areaCode);
                testStop.stopName = activity.getString(R.string.epriz_nankaibus);
                testStop.searchCode = testStop.stopCode;
                testStop.kind  = "h";
            }
            // Whichever path ran, the boarding result holds exactly one stop.
            rests.add(testStop);
        }else{
            rests = stops;
        }
        return rests;
    }

}
