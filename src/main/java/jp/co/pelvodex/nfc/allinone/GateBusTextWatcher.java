/*
 * Keeps the shared car record and send state in step with an edit field as the user types. After
 * each edit, the text is copied into GateBusSendActivity.car.enterprise1, kanaBusy is set, and the
 * activity's send button is refreshed.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class GateBusTextWatcher implements TextWatcher {

	final GateBusSendActivity activity;
	final EditText editText;

	/**
	 * The watcher reads the field directly, so it must be attached to this same EditText.
	 */
	GateBusTextWatcher(GateBusSendActivity activity_, EditText editText_) {
		activity = activity_;
		editText = editText_;
	}

	/**
	 * Copies the field text into car.enterprise1 and sets kanaBusy only when it is empty.
	 * updateSendButton then re-reads that state.
	 */
	public void afterTextChanged(Editable s) {

		// Assumes the field's Editable is a SpannableStringBuilder; any other type fails the cast.
		SpannableStringBuilder spn = (SpannableStringBuilder) editText.getText();
		GateBusSendActivity.car.enterprise1 = spn.toString();
		if (GateBusSendActivity.car.enterprise1.length() == 0) {
			GateBusSendActivity.sendState.kanaBusy = true;
		} else {
			GateBusSendActivity.sendState.kanaBusy = false;
		}
		activity.updateSendButton();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
