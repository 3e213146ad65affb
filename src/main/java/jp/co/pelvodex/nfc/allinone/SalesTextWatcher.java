package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class SalesTextWatcher implements TextWatcher {
	final SalesSendActivity activity;
	final EditText text;

	SalesTextWatcher(SalesSendActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit stores the trimmed name and clears shopKana. A name of exactly タクシー sets
		// disabledTaxi.
		SpannableStringBuilder sp = (SpannableStringBuilder) text.getText();
		SalesSendActivity.shopData.shopName = sp.toString().trim();
		SalesSendActivity.shopData.shopKana = "";
		SalesSendActivity.buttonFlags.disabledTaxi = SalesSendActivity.shopData.shopName.equals("タクシー");
		activity.updateNameButtons();
		// setText re-enters this watcher. The hyphenated form no longer matches, so the watcher
		// runs once more and stops.
		if (SalesSendActivity.shopData.shopName.equals("セブンイレブン")) {
			text.setText("セブン\u2010イレブン");
		}
		activity.updateShopFieldVisibility();
	}
}
