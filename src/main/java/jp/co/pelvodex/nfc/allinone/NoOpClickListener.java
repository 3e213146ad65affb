/*
 * Dialog button listener that performs no action of its own when clicked.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final PastHistoryDialog historyDialog;

	NoOpClickListener(PastHistoryDialog param) {
		historyDialog = param;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
