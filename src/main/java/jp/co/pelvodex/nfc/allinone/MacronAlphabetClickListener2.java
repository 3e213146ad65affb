/*
 * On click, opens a list dialog of the macron_alphabet string array; picking an entry is handled
 * by InsertTextClickListener2 with this listener and the array, and cancel just closes it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class MacronAlphabetClickListener2 implements View.OnClickListener {
	
	final HistorySendActivity activity;
	final EditText editText;

	MacronAlphabetClickListener2(HistorySendActivity activity_, EditText editText_) {
		activity = activity_;
		editText = editText_;
	}
	
	public void onClick(View v) {

		final String[] items = activity.getResources().getStringArray(R.array.macron_alphabet);

		// Built on the static HistorySendActivity.activity, while strings come from the stored
		// activity.
		new AlertDialog.Builder(HistorySendActivity.activity)
		.setCustomTitle(HistorySendActivity.helper.createTitleView(HistorySendActivity.activity, activity.getString(R.string.send_msg0005)))
		.setItems(items, new InsertTextClickListener2(this, items))
		.setNegativeButton(activity.getString(R.string.text_cancel), null)
		.show();
	}

}
