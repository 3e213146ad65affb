package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class ShopName4FocusListener implements View.OnFocusChangeListener {

	final SalesSendActivity activity;
	final EditText editText;

	ShopName4FocusListener(SalesSendActivity activity_, EditText editText_) {
		activity = activity_;
		editText = editText_;
	}

	/**
	 * On losing focus, normalizes the name and overwrites the field with shopData.shop4,
	 * replacing what was typed.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus == false) {
			activity.normalizeShop4Name();
			editText.setText(SalesSendActivity.shopData.shop4);
		}
	}

}
