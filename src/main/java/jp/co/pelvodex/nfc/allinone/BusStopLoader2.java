package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

import java.util.ArrayList;

/**
 * バス停名称データベースを読み込み、ArrayListとして返す。
 *
 */
public final class BusStopLoader2 {
	/**
	 * This field holds the Activity passed to this instance's constructor.
	 */
	private final Activity activity;
	/**
	 * コンストラクタ
	 * @param act 呼び出し元のActivityインスタンス
	 */
	public BusStopLoader2(Activity act){
		this.activity = act;
	}
	/**
	 * 該当するバス停ArrayListを返す
	 * @param strStart 検索条件の値1
	 * @param strEnd 検索条件の値2
	 * @return 該当するバス停ArrayList
	 */
	public ArrayList<CardData.BusStop> loadBusStops(int strStart,int strEnd){
		// バスデータベース
		int dbVersion = activity.getResources().getInteger(R.integer.DB_cyberne_busstop_version);
		BusStopDatabase db = new BusStopDatabase(activity, dbVersion);
		// Both arguments go to queryStops unchanged; BusStopDatabase decides what they mean.
		ArrayList<CardData.BusStop> values = db.queryStops(false, 3399, false, strStart, strEnd);
		return values;
	}
}
