/*
 * On every edit, copies the register-number field into SalesSendActivity.shopData.termRegiTermNum
 * and shows its error line when the value is non-empty and holds any character other than a digit,
 * slash or question mark.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class TermRegiNumTextWatcher implements TextWatcher {

	final SalesSendActivity activity;
	final EditText editText;

	TermRegiNumTextWatcher(SalesSendActivity salesSendActivity,
			EditText regiNumEditText) {
		activity = salesSendActivity;
		editText = regiNumEditText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int visibility = View.GONE;
		SpannableStringBuilder text = (SpannableStringBuilder)editText.getText();

		// The value is stored before it is validated, so an invalid entry still reaches shopData.
		SalesSendActivity.shopData.termRegiTermNum = text.toString();

		// Example: "12/3?" hides the error, and "12-3" shows it; a value that isEmpty accepts
		// skips the pattern and also hides it.
		if(!activity.isEmpty(SalesSendActivity.shopData.termRegiTermNum) && !SalesSendActivity.shopData.termRegiTermNum.matches("^[0-9\\/\\?]+$")) {
			// エラー表示
			visibility = View.VISIBLE;
		}

		TextView textTermRegiNumErr = (TextView)activity.findViewById(R.id.textTermRegiNumErr);
		textTermRegiNumErr.setVisibility(visibility);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
