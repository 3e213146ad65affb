/*
 * Deletes one receipt entry from the card history database when the dialog button is clicked. The
 * entry is identified by receipt name and URL, and the database is opened with the NFC reader's
 * history key.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ReceiptClickListener implements DialogInterface.OnClickListener {

	final PastHistoryDialog dialog;
	final String receipt_name;
	final String receipt_url;

	ReceiptClickListener(PastHistoryDialog dialog, String receipt_name, String receipt_url) {
		this.dialog = dialog;
		this.receipt_name = receipt_name;
		this.receipt_url = receipt_url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Opens the history database through the static PastSelectActivity.currentActivity.
		CardHistory history_db = new CardHistory(PastSelectActivity.currentActivity, MainActivity.nfcReader.getHistoryKey());

		history_db.deleteHistoryEntry(receipt_name, receipt_url);

	}

}
