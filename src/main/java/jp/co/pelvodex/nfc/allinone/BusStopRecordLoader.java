/*
 * Builds the bus stop records for a bus type number and route, reading from BusStopDatabase. Each
 * matching stop is copied and given a combined hex code. The list returned always has at least one
 * record: when nothing matches, one placeholder holding only codes is added.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

public final class BusStopRecordLoader {
    /**
     * This field holds the activity passed to this instance's constructor.
     */
    private final Activity activity;
    /**
     * コンストラクタ
     */
    public BusStopRecordLoader(Activity act) {
        super();
        this.activity = act;
    }

    /**
     * 事業者コードなどの条件からバス停レコードをロードする。
     * 該当がなければコードのみを設定したレコードを1件返す
     */
    public ArrayList<CardData.BusStop> loadRecords(int type, int route, int dir) {
        ArrayList<CardData.BusStop> result = new ArrayList<CardData.BusStop>();

        int busTypeCode;
        // Only types 1 to 7 get a code. Any other value leaves 0, so the database query below is
        // skipped.
        switch (type) {
            case 1: busTypeCode = 2581; break;
            case 2: busTypeCode = 2582; break;
            case 3: busTypeCode = 2583; break;
            case 4: busTypeCode = 2584; break;
            case 5: busTypeCode = 2585; break;
            case 6: busTypeCode = 2586; break;
            case 7: busTypeCode = 2578; break;
            default: busTypeCode = 0; break;
        }

        if (busTypeCode != 0) {
            // The database version comes from an integer resource and is passed to the
            // BusStopDatabase constructor.
            int v = activity.getResources().getInteger((R.integer.DB_cyberne_busstop_version));
            BusStopDatabase db = new BusStopDatabase(activity, v);
            for (CardData.BusStop stop: db.queryStops(false, busTypeCode, true, route, dir)) {
                // This break ends the loop at the first stop with an empty id, so no stop after it
                // is returned.
                if (MainActivity.nfcReader.isNullOrEmpty(stop.id))
                    break;
                CardData.BusStop record = new CardData.BusStop(stop);
                // Example: type 7 and route 300 give "7-012C", since 300 is 0x12C padded to four
                // hex digits.
                record.code = String.format("%X-%04X", type, route);
                result.add(record);
            }
        }
        if (result.size() == 0) {
            CardData.BusStop record = new CardData.BusStop();
            record.code = String.format("%X-%04X", type, route);
            // The placeholder's stopCode is route passed through nfcReader.toBcd and then printed
            // as four hex digits.
            record.stopCode = String.format("%04X", MainActivity.nfcReader.toBcd(route));

            // When the type was not 1 to 7, this is "0000".
            record.typeCode = String.format("%04X", busTypeCode);
            result.add(record);
        }
        return result;
    }
}
