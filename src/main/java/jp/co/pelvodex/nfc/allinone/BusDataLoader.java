/*
 * Looks up bus stops and bus entries through database helpers on behalf of an activity. Each call
 * builds a fresh helper whose schema version is read from an integer resource, then passes the
 * caller's step and phase or time values to the helper's query.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusDataLoader {

    /**
     * Static, so every instance shares it: constructing another loader replaces the activity that
     * earlier instances use.
     */
    private static Activity activity = null;

    public BusDataLoader(Activity activity) {
        BusDataLoader.activity = activity;
    }

    // 指定された条件のデータをDBに問い合わせ
    public ArrayList<CardData.BusStop> loadBusStops(int step, int index, int phase) {
        int dbVersion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
        BusStopDatabase dbhelper = new BusStopDatabase(activity, dbVersion);

        return dbhelper.queryStops(false, 3643, true, step, phase);
    }

    // 指定された条件のデータをDBに問い合わせ
    public ArrayList<CardData.BusInfo> loadBusList(AppHelper cardHelper, long tm, int step) {
        ArrayList<CardData.BusInfo> ents = new ArrayList<CardData.BusInfo>();
        // A zero time skips the database entirely and returns the empty list.
        if (tm != 0L) {
            int dbVersion = activity.getResources().getInteger(R.integer.DB_cyberne_busnum_version);
            BusDatabaseHelper dbhelper = new BusDatabaseHelper(activity, dbVersion);
            ents = dbhelper.queryEntries(false, 3643, cardHelper.toBcd(tm), step, CardData.CardType.ITAPPY);
        }
        return ents;
    }
}
