package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final ImageDialogClickListener listener;

	RetryClickListener(ImageDialogClickListener param) {
		listener = param;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reopens the image dialog with the same label, items and selectedItem as the listener that created
		// it.
		listener.parent.showItemDialog(listener.label, listener.items, listener.selectedItem);
	}
}
