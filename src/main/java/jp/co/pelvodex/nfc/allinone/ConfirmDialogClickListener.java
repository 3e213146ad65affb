/*
 * Handles the two-choice dialog over one history entry. Choice 0 opens the entry through
 * MainActivity.nfcReader using fields 3 and 0 of items and the parent's title, then closes the
 * history dialog and finishes the parent activity. Any other choice asks the parent to confirm
 * deleting by fields 1 and 0.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	final HistoryItemClickListener4 listener;
	final String[] items;

	ConfirmDialogClickListener(HistoryItemClickListener4 listener, String[] strings) {
		this.listener = listener;
		items = strings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only index 0 opens the entry; every other index, including negative button codes, goes
		// to deletion.
		if(which == 0) {
			MainActivity.nfcReader.openEntry(items[3], listener.parent.title, items[0]);
			listener.historyDialog.dismiss();

			listener.parent.activity.finish();

		} else {
			listener.parent.confirmDelete(items[1], items[0]);
			listener.historyDialog.dismiss();
		}
	}
}
