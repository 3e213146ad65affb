/*
 * Looks up bus data in two version-numbered databases built on the stored activity: stop lists
 * through BusStopDatabase.queryStops with a fixed 3352, and bus entries through
 * BusDatabaseHelper.queryEntries for a card IDm. Each call opens a new database helper, and the
 * loader keeps no results between calls.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/// バスDB
public final class BusStopLoader {

  	/// 親
    private static Activity activity;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    public BusStopLoader(final Activity v) {
        // The field is static, so every loader uses the activity passed to the most recent
        // constructor call.
        activity = v;
    }

    //------------------------------------------------------------------------------------------
    /// 駅リストを取得する
    //------------------------------------------------------------------------------------------
    public ArrayList<CardData.BusStop> findBusStops(final int routeCode, final int busStopCode) {
        // 駅リストを取得する
    	BusStopDatabase cardDB = new BusStopDatabase(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version));
        // routeCode and busStopCode pass through unchanged; the database version is read from the
        // integer resource on each call.
        return cardDB.queryStops(false, 3352, false, routeCode, busStopCode);
    }

    //------------------------------------------------------------------------------------------
    /// バス車カードを取得する
    //------------------------------------------------------------------------------------------
    public ArrayList<CardData.BusInfo> findBusNumbers(AppHelper helper, long idm, int code) {
    	ArrayList<CardData.BusInfo> cards = new ArrayList<CardData.BusInfo>();

    	// An IDm of 0 opens no database and returns the empty list made above.
    	if (idm != 0) {
	    	// カード番号DBを検索する
	    	BusDatabaseHelper busNumberDB = new BusDatabaseHelper(activity, activity.getResources().getInteger(R.integer.DB_cyberne_busnum_version));
	    	// The raw idm goes through helper.toBcd before the lookup, and the card type is
	    	// always TSUKICA.
	    	cards = busNumberDB.queryEntries(true, 3352, helper.toBcd(idm), code, CardData.CardType.TSUKICA);
	   	}

   		// 結果を返す
   		return cards;
    }

}
