package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class SendTextWatcher implements TextWatcher {
	final GateBusSendActivity activity;
	final EditText editText;
	SendTextWatcher( GateBusSendActivity a, EditText et ) {
		activity = a;
		editText = et;
	}
	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	}
	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after    ) {
	}
	/**
	 * Reads the EditText itself rather than s. Stores the text in the shared static station operator name,
	 * flags an empty operator name as nameBusy, then refreshes the send button.
	 */
	@Override
	public void afterTextChanged( Editable s ) {
		SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
		GateBusSendActivity.station.enterprise1 = sb.toString();
		GateBusSendActivity.sendState.nameBusy = (GateBusSendActivity.station.enterprise1.length() == 0);
		activity.updateSendButton();
	}
}
