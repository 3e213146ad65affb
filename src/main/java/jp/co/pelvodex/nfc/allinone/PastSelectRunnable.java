/*
 * Runnable that refreshes the list of the PastSelectActivity it was given; the activity must be of
 * that type for the cast to succeed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;

class PastSelectRunnable implements Runnable {
// 過去データ選択画面の一覧を更新する
final CardHistory db;
final Activity activity;

PastSelectRunnable(final CardHistory _db,
				   final Activity _activity) {
	db = _db;
	activity = _activity;
}

@Override
public void run() {
	((PastSelectActivity)activity).refreshList();
	}
}
