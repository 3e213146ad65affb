/*
 * Opens a list dialog of the strings in R.array.macron_alphabet, titled through
 * HistorySendActivity.helper and built on the static HistorySendActivity.activity. A picked item
 * goes to an InsertTextClickListener that gets this instance and the same array. Cancel only
 * dismisses.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class MacronAlphabetClickListener implements View.OnClickListener{
	final HistorySendActivity activity;
	final EditText text;
	
	MacronAlphabetClickListener(HistorySendActivity activity, EditText text){
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void onClick(View v) {
		String[] macrons = activity.getResources().getStringArray(R.array.macron_alphabet);
		new AlertDialog.Builder(HistorySendActivity.activity)
		.setCustomTitle(HistorySendActivity.helper.createTitleView(HistorySendActivity.activity,activity.getString(R.string.send_msg0005)))
		.setItems(macrons, new InsertTextClickListener(this, macrons))
		.setNegativeButton(activity.getString(R.string.text_cancel), null)
		.show();
	}
}
