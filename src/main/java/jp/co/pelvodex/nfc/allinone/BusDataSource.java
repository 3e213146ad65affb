/*
 * Loads bus stop rows and one card's bus ride history through database helpers, whose version
 * numbers come from integer resources. The constructor must run first: it stores the activity in a
 * static field that both loaders read, and each new instance replaces that field for all
 * instances. The activity passed in must be a MainActivity, or the cast throws.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusDataSource {

    private static MainActivity mainActivity;

    public BusDataSource(Activity activity) {
        mainActivity = (MainActivity) activity;
    }

    public ArrayList<CardData.BusStop> loadStops(int nfcFrom, int nfcTo) {
        int libver = mainActivity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);

        BusStopDatabase dbStop = new BusStopDatabase(mainActivity, libver);
        return dbStop.queryStops(false, 9001, true, nfcFrom,nfcTo);
    }

    public ArrayList<CardData.BusInfo> loadBusHistory(AppHelper cardHelper, long mCardIDm, int onePageEntry) {
        ArrayList<CardData.BusInfo> entries = new ArrayList<>();
        // A zero card ID returns an empty list without opening the database.
        if (mCardIDm == 0) {
            return entries;
        }

        int libver = mainActivity.getResources().getInteger(R.integer.DB_cyberne_busnum_version);

        BusDatabaseHelper dbHelper = new BusDatabaseHelper(mainActivity, libver);

        entries = dbHelper.queryEntries(true, 9001, cardHelper.toBcd(mCardIDm), onePageEntry, CardData.CardType.HIMAWARI_BUSCARD);
        return entries;
    }

}
