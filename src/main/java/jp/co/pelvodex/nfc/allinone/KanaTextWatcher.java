package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class KanaTextWatcher implements TextWatcher {
	
	final HistorySendActivity activity;
	final EditText editText;
	
	KanaTextWatcher(HistorySendActivity pActivity, EditText pEditText) {
		this.activity = pActivity;
		this.editText = pEditText;
	}
	
	/**
	 * Copies the edited text into history.fromStation.name2Kana. The error label is shown unless
	 * the text is empty or contains only hiragana, the katakana middle dot or long-vowel mark, or
	 * whitespace.
	 */
	public void afterTextChanged(Editable s) {
		SpannableStringBuilder sp = (SpannableStringBuilder) editText.getText();
		HistorySendActivity.history.fromStation.name2Kana = sp.toString();
		TextView tv = (TextView) activity.findViewById(R.id.textStationFromSubNameKanaErr);
		if(!activity.isBlank(HistorySendActivity.history.fromStation.name2Kana) && !HistorySendActivity.history.fromStation.name2Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) tv.setVisibility(View.VISIBLE);
		else tv.setVisibility(View.GONE);
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
