package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class RosenEnterprise1Watcher implements TextWatcher {
final HistorySendActivity activity;
final EditText text;

RosenEnterprise1Watcher(HistorySendActivity activity, EditText text) {
this.activity = activity;
this.text = text;
}

/**
 * Every edit is stored in history.company1. busy is true exactly while the text is empty, and the send
 * button is refreshed from that.
 */
public void afterTextChanged(Editable s){
	SpannableStringBuilder sb = (SpannableStringBuilder) text.getText();
	HistorySendActivity.history.company1 = sb.toString();

	HistorySendActivity.sendState.busy = (HistorySendActivity.history.company1.length() == 0);
	activity.updateSendButton();
}

public void beforeTextChanged(CharSequence s, int start, int count, int after){
}

public void onTextChanged(CharSequence s, int start, int before, int count){
}
}
