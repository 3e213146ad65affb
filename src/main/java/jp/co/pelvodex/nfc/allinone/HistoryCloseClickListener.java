/*
 * Dialog button handler that closes the HistorySendActivity it was built with, whichever button
 * index is pressed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class HistoryCloseClickListener implements DialogInterface.OnClickListener {

final HistorySendActivity activity;


HistoryCloseClickListener(final HistorySendActivity _activity) {
	activity = _activity;
}


@Override
public void onClick(DialogInterface dialog, int which) {
	// 画面を閉じる
	activity.finish();
}

}
