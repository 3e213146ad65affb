/*
 * Keeps the first shop name in shopData.shop1 as it is typed. On each edit it resets the reading
 * and the button flags, refreshes the send button and the shop-type views, and rewrites one known
 * name.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

class ShopName1TextWatcher implements TextWatcher {
	final SalesSendActivity activity;
	final EditText text;

	ShopName1TextWatcher(SalesSendActivity activity, EditText text) {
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
		// Every edit stores the trimmed name and clears shopKana. An empty name sets
		// disabledLength0, a name of exactly タクシー disabledTaxi.
		SpannableStringBuilder sp = (SpannableStringBuilder) text.getText();
		SalesSendActivity.shopData.shop1 = sp.toString().trim();
		SalesSendActivity.shopData.shop1k = "";
		SalesSendActivity.buttonFlags.disabledLength0 = SalesSendActivity.shopData.shop1.isEmpty();
		SalesSendActivity.buttonFlags.disabledTaxi = SalesSendActivity.shopData.shop1.equals("タクシー");
		activity.updateSendButton();
		if (SalesSendActivity.shopData.shop1.equals("セブンイレブン")) {
			// Rewriting the field re-enters this watcher. The second pass stores the hyphenated
			// name, which no longer matches, so the recursion stops after one step and
			// updateShopTypeViews runs twice.
			text.setText("セブン\u2010イレブン");
		}
		activity.updateShopTypeViews();
	}
}
