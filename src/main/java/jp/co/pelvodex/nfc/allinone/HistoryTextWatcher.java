/*
 * After every edit, copies the EditText's content into the shared static destination station's
 * name1. It then asks the activity to refresh the name warning in the given TextView, passing
 * name2 with it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class HistoryTextWatcher implements TextWatcher {
	final HistorySendActivity activity;
	final EditText editText;
	final TextView textView;
	HistoryTextWatcher( HistorySendActivity a, EditText et, TextView tv ) {
		activity = a;
		editText = et;
		textView = tv;
	}
	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	}
	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after    ) {
	}
	@Override
	public void afterTextChanged( Editable s ) {
		// Reads the EditText directly instead of the Editable argument, and the cast requires its
		// text to be a SpannableStringBuilder.
		SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
		HistorySendActivity.history.toStation.name1 = sb.toString();
		activity.showNameWarning(HistorySendActivity.history.toStation.name1, HistorySendActivity.history.toStation.name2, textView);
	}
}
