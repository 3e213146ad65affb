/*
 * Looks up bus stops and bus records in two versioned databases. The activity is kept in a static
 * field, so the most recent constructor call sets the activity for every instance.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.CardData.BusInfo;
import jp.co.pelvodex.nfc.allinone.CardData.BusStop;

public final class BusDataLoader2 {
    private static Activity activity;

    public BusDataLoader2(Activity activity) {
        BusDataLoader2.activity = activity;
    }

    public ArrayList<BusStop> getBusStopList(int stopNumber, int areaCode, int limit) {
        // areaCode is not used and the query code is fixed at 3616. The third argument is true
        // only when stopNumber is below 10000: 9999 gives true, 10000 gives false.
        return new BusStopDatabase(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version)).queryStops(false, 3616, stopNumber < 10000, stopNumber, limit);
    }

    public ArrayList<BusInfo> getBusRecords(AppHelper c, long code, int limit) {
        ArrayList<BusInfo> result = new ArrayList<>();
        // Code 0 returns an empty list without opening the database; other codes are passed
        // through c.toBcd first.
        if (code != 0) {
            return new BusDatabaseHelper(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busnum_version)).queryEntries(true, 3616, c.toBcd(code), limit, CardData.CardType.TSUKICA);
        }
        return result;
    }
}
