/*
 * Maps a card type to a system code, queries BusStopDatabase with it, and returns copies of the
 * matching stops, each tagged with a key built from the card type and sys. When the type is
 * unmapped or no usable stop comes back, it returns one placeholder stop instead, so the list
 * always has at least one entry.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/// カード種別からバス停データを取得する
public final class CardListLoader {

    /// 親
    private final Activity activity;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    public CardListLoader(final Activity v) {
        // Each loader keeps the activity it was given.
        this.activity = v;
    }

    //------------------------------------------------------------------------------------------
    // カード種別に応じたバス停データを探す
    //  見つからなければ仮のデータを1件返す
    //------------------------------------------------------------------------------------------
    public ArrayList<CardData.BusStop> findCards(final int cType, final int sys, final int code) {
        ArrayList<CardData.BusStop> list = new ArrayList<CardData.BusStop>();

        // カード種別から検索するシステム種別を決める
        int sysCode;
        // Types 2 and 3 share one code; any other unlisted type leaves 0, which skips the query
        // entirely.
        switch (cType) {
            case 1:
                sysCode = 65537;
                break;

            case 2:
            case 3:
                sysCode = 65543;
                break;

            case 5:
                sysCode = 65544;
                break;

            default:
                sysCode = 0;
                break;
        }
        if (sysCode != 0) {
            // DBを検索する
            BusStopDatabase cardDB = new BusStopDatabase(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version));
            for (CardData.BusStop stop : cardDB.queryStops(false, sysCode, true, sys, code)) {
                // The loop ends at the first stop whose idm isNullOrEmpty accepts, so every stop
                // after it is dropped too.
                if (MainActivity.nfcReader.isNullOrEmpty(stop.idm)) {
                    break;
                }
                CardData.BusStop copy = new CardData.BusStop(stop);
                // Key example: cType 10 and sys 300 give "A-012C".
                copy.key = String.format("%X-%04X", cType, sys);
                list.add(copy);
            }
        }
        if (list.size() == 0) {
            // 見つからなければコードだけのデータを返す
            CardData.BusStop blank = new CardData.BusStop();
            blank.key = String.format("%X-%04X", cType, sys);
            blank.serviceCode = String.format("%04X", MainActivity.nfcReader.toBcd(sys));
            // %04X pads to four hex digits but never cuts: 65537 gives "10001", and an unmapped
            // type gives "0000".
            blank.systemCode = String.format("%04X", sysCode);
            blank.type = "B";
            list.add(blank);
        }

        return list;
    }

}
