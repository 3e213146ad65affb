/*
 * Click handler for a pick list. The chosen string is appended to the shared station's name1Roma
 * and name1RomaSub is cleared. The same string then replaces the current selection in the
 * listener's text field.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class GateBusInsertClickListener implements DialogInterface.OnClickListener {

final MacronAlphabetClickListener3 listener;

final String[] items;


GateBusInsertClickListener(MacronAlphabetClickListener3 _listener,
							   final String[] _items) {
	listener = _listener;
	items = _items;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	GateBusSendActivity.station.name1Roma += items[which];
	GateBusSendActivity.station.name1RomaSub = "";
	// When nothing is selected, start equals end, so the item is inserted at the cursor.
	int start = listener.text.getSelectionStart();
	int end = listener.text.getSelectionEnd();
	listener.text.getText().replace(start, end, items[which]);
}

}
