/*
 * Builds the stop entries for one transit record of a card, either from the stop database or as
 * placeholders. When found is true, transportId goes through the codes table to a database code;
 * otherwise it is queried as it is. A returned list always holds at least one entry.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public final class TransitListBuilder {

    /**
     * This field holds the activity passed to this builder's constructor.
     */
    private final Activity activity;
    /**
     * Its index selects the card in the static CardData.cards array, and only that card's record
     * count is read.
     */
    private CardData source;

    /**
     * Maps transport ids 1 to 13 onto database codes 0x5501 to 0x550D. When found is true, an id
     * missing from this table is never queried.
     */
    CodeEntry[] codes = new CodeEntry[]{
            new CodeEntry(1, 0x5501),
            new CodeEntry(2, 0x5502),
            new CodeEntry(3, 0x5503),
            new CodeEntry(4, 0x5504),
            new CodeEntry(5, 0x5505),
            new CodeEntry(6, 0x5506),
            new CodeEntry(7, 0x5507),
            new CodeEntry(8, 0x5508),
            new CodeEntry(9, 0x5509),
            new CodeEntry(10, 0x550A),
            new CodeEntry(11, 0x550B),
            new CodeEntry(12, 0x550C),
            new CodeEntry(13, 0x550D),
    };
    class CodeEntry {
        int id;
        int code;
        CodeEntry(int id, int code) {
            this.id = id;
            this.code = code;
        }
    }

    public TransitListBuilder(Activity activity, CardData source) {
        this.activity = activity;
        this.source = source;
    }

    public ArrayList<CardData.BusStop> loadTransitEntries(int nii, int transportId, int stationId, boolean found) {
        ArrayList<CardData.BusStop> transits = new ArrayList<>();
        // Passed to every query and written as "0367" on each entry built here.
        int normal_transit_area = 871;
        boolean match_or_like = true;
        Iterator<CardData.BusStop> idx;
        // Checked before any database work. A card with no records, or a zero transport or station
        // id, gives one entry with only its codes set.
        if ((CardData.cards[source.index].records.size() == 0) || (transportId == 0) || (stationId == 0)) {
            CardData.BusStop XrayU = new CardData.BusStop();
            XrayU.code = String.format("%d-%04X", nii, transportId);
            XrayU.areaCode = String.format("%04X", normal_transit_area);
            XrayU.rawCode = XrayU.code;
            XrayU.kind = "B";
            transits.add(XrayU);
            return transits;
        }
        if(found) {
            // Ids in the table are distinct, so at most one query runs. For id 10 it queries code
            // 0x550A with false where the other branch passes match_or_like.
            for (int i = 0; i < codes.length; i++)
                if (codes[i].id == transportId) {
                    int dbversion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
                    BusStopDatabase busstopdb = new BusStopDatabase(activity, dbversion);
                    transits = busstopdb.queryStops(false, normal_transit_area, false, codes[i].code, stationId);
                    for (idx = transits.iterator(); idx.hasNext();) {
                        CardData.BusStop railway = idx.next();
                        // Each row's code becomes "nii-transportId" in hex, so nii 3 with id 10
                        // gives "3-000A" instead of the mapped code.
                        railway.code = String.format("%d-%04X", nii, transportId);
                    }
                }

            // Id 9998 is missing from the table, so nothing was queried. The method returns one
            // entry of kind "c" with only an alternative name, and name and subName set to null.
            if (transportId == 9998) {
                CardData.BusStop XrayU = new CardData.BusStop();
                XrayU.code = String.format("%d-%04X", nii, transportId);
                XrayU.areaCode = String.format("%04X", normal_transit_area);
                XrayU.rawCode = XrayU.code;
                XrayU.name = null;
                XrayU.subName = null;
                XrayU.altName = activity.getString(R.string.epriz_grandp);
                XrayU.kind = "c";
                transits.add(XrayU);
                return transits;
            }
        }
        else {
            // Here transportId itself is the database code, and match_or_like (true) is passed.
            int dbversion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
            BusStopDatabase busstopdb = new BusStopDatabase(activity, dbversion);
            transits = busstopdb.queryStops(false, normal_transit_area, match_or_like, transportId, stationId);
            for (idx = transits.iterator(); idx.hasNext(); )
                idx.next().code = String.format("%d-%04X", nii, transportId);
        }
        // Reached when the query found nothing, including a found id outside 1 to 13 other than
        // 9998. All three names get the no-name string.
        if (transits.size() == 0) {
            CardData.BusStop XrayU = new CardData.BusStop();
            XrayU.code = String.format("%d-%04X", nii, transportId);
            XrayU.areaCode = String.format("%04X", normal_transit_area);
            XrayU.rawCode = XrayU.code;
            XrayU.name = activity.getString(R.string.text_noname);
            XrayU.subName = activity.getString(R.string.text_noname);
            XrayU.altName = activity.getString(R.string.text_noname);
            XrayU.kind = "B";
            transits.add(XrayU);
        }
        return transits;
    }
}
