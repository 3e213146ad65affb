package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class  PastSelectClickListener implements DialogInterface.OnClickListener {
	
	final PastHistoryDialog station;

	PastSelectClickListener(PastHistoryDialog pStation) {
		this.station = pStation;
	}

	/**
	 * Deletes the history entries whose signature equals station.card[1]. The pressed button is
	 * not checked. The database is opened with PastSelectActivity.currentActivity as its context.
	 */
	public void onClick(DialogInterface dialog, int which) {
		CardHistory db = new CardHistory(PastSelectActivity.currentActivity, MainActivity.nfcReader.getHistoryKey());
		db.deleteBySignature(station.card[1]);
	}
}
