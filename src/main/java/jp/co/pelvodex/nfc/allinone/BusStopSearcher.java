/*
 * Builds the bus stop list for a card record. The prefecture picks one of two area codes,
 * BusStopDatabase is queried with that area, lineCode and stopCode, and each result is copied with
 * a new id built from prefecture and lineCode. When the prefecture selects no area, or nothing is
 * added, one placeholder stop is returned instead. Callers therefore always get at least one
 * entry.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusStopSearcher {

    /**
     * This field holds the activity passed to this instance's constructor.
     */
    private final Activity activity;

    /**
     * コンストラクタ
     *
     * @param act アクティビティ
     */
    public BusStopSearcher(final Activity act) {
        this.activity = act;
    }

    public ArrayList<CardData.BusStop> searchBusStops(final AppHelper cardHelper, final int prefecture, final int lineCode, final int stopCode) {
        ArrayList<CardData.BusStop> stopList = new ArrayList<CardData.BusStop>();
        int areaCode = 0;
        int busLineCode = -1;
        String busStopName = "";

        // Prefectures 0, 2, 3 and 5 select area 0x102, and 7, 8 and 9 select 0x103. Any other
        // value leaves areaCode 0, which skips the query and ends in the placeholder with an empty
        // name and busLineCode -1.
        if (prefecture == 0 || prefecture == 5 || prefecture == 2 || prefecture == 3) {
            busStopName = activity.getString(R.string.epriz_asahikawa);
            areaCode = 0x102;
            busLineCode = prefecture;
        } else if (prefecture == 7 || prefecture == 8 || prefecture == 9) {
            busStopName = activity.getString(R.string.epriz_dohokubus);
            areaCode = 0x103;
            busLineCode = prefecture;
        }

        if (areaCode != 0) {
            int station_db_version = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
            BusStopDatabase stationDb = new BusStopDatabase(activity, station_db_version);
            ArrayList<CardData.BusStop> busStopList = stationDb.queryStops(false, areaCode, false, lineCode, stopCode);
            // Prefecture 0 keeps busLineCode 0, so it skips the line filter and takes the copy-all
            // branch below.
            if (busLineCode > 0) {
                for (CardData.BusStop bs : busStopList) {
                    // A stop matches when the last decimal digit of its code equals busLineCode,
                    // for example code "1237" with prefecture 7. The first match is returned on
                    // its own and any later results are dropped.
                    if (!cardHelper.isNullOrEmpty(bs.code) && (cardHelper.toInt(bs.code) % 10) == busLineCode) {
                        CardData.BusStop busStop = new CardData.BusStop(bs);
                        // The id is prefecture and lineCode in upper-case hex, so prefecture 7
                        // with lineCode 26 gives "7-001A". An empty kind becomes "B".
                        busStop.id = String.format("%X-%04X", prefecture, lineCode);
                        if (busStop.kind.isEmpty()) busStop.kind = "B";
                        stopList.add(busStop);
                        return stopList;
                    }
                }
                // With no match, a single result is relabelled with the area name, its kana and
                // English names are cleared, and its code becomes that last digit plus 0x5A (digit
                // 3 gives "93"). Several results are all kept, with only id and kind set.
                if (busStopList.size() == 1) {
                    CardData.BusStop bs = busStopList.get(0);
                    CardData.BusStop busStop = new CardData.BusStop(bs);
                    int lineCode2 = -1;
                    if (!cardHelper.isNullOrEmpty(bs.code)) lineCode2 = cardHelper.toInt(bs.code) % 10;
                    busStop.id = String.format("%X-%04X", prefecture, lineCode);
                    busStop.name = busStopName;
                    busStop.kanaName = "";
                    busStop.nameEn = "";
                    if (lineCode2 >= 0) busStop.code = Integer.toString(lineCode2 + 0x5A);
                    if (busStop.kind.isEmpty()) busStop.kind = "B";
                    stopList.add(busStop);
                } else {
                    for (CardData.BusStop bs : busStopList) {
                        CardData.BusStop busStop = new CardData.BusStop(bs);
                        busStop.id = String.format("%X-%04X", prefecture, lineCode);
                        if (busStop.kind.isEmpty()) busStop.kind = "B";
                        stopList.add(busStop);
                    }
                }
            } else {
                for (CardData.BusStop bs : busStopList) {
                    CardData.BusStop busStop = new CardData.BusStop(bs);
                    busStop.id = String.format("%X-%04X", prefecture, lineCode);
                    if (busStop.kind.isEmpty()) busStop.kind = "B";
                    stopList.add(busStop);
                }
            }
        }

        // The placeholder's companyId is busLineCode as hex, so the no-area case with -1 gives
        // "FFFFFFFF". Its stopId is lineCode padded to four hex digits.
        if (stopList.size() == 0) {
            CardData.BusStop busStop = new CardData.BusStop();
            busStop.id = String.format("%X-%04X", prefecture, lineCode);
            busStop.name = busStopName;
            busStop.companyId = String.format("%04X", busLineCode);
            busStop.stopId = String.format("%04X", lineCode);
            busStop.kind = "B";
            stopList.add(busStop);
        }

        return stopList;
    }
}
