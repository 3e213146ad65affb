/*
 * Click listener that opens a dialog listing the macron_alphabet string array under a custom
 * title, with a cancel button; picking an entry goes to HistoryMacronInsertListener, which
 * receives this listener (holding the target field) and the same array.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

class MacronPickerListener implements View.OnClickListener
{
	final HistorySendActivity activity;
	final EditText inputText;
	
	MacronPickerListener(HistorySendActivity activity, EditText inputText)
	{
		this.activity = activity;
		this.inputText = inputText;
	}
	
	@Override
	public void onClick(View v) 
	{
		Resources res = activity.getResources();
		
		final String[] alphabet = res.getStringArray(R.array.macron_alphabet);

		// The dialog and its title are built on the static HistorySendActivity.activity and
		// helper, not on the activity field.
		AlertDialog.Builder builder = new AlertDialog.Builder(HistorySendActivity.activity)
		.setCustomTitle(HistorySendActivity.helper.createTitleView(HistorySendActivity.activity, activity.getString(R.string.send_msg0005)))
		
		.setItems(alphabet, new HistoryMacronInsertListener(this, alphabet))
		
		.setNegativeButton(activity.getString(R.string.text_cancel), null);
		
		builder.show();	
	}
}
