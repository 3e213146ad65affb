/*
 * On focus loss, normalizes the first shop name, shows the stored shopData.shop1 in the field, and
 * then calls applyShopMaster.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class ShopName1FocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;
    final EditText text;

    ShopName1FocusListener(SalesSendActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == false) {
			this.activity.normalizeShop1Name();
			this.text.setText(SalesSendActivity.shopData.shop1);
			// applyShopMaster runs last, when shop1 already holds the normalized name.
			this.activity.applyShopMaster();
		}
	}
}
