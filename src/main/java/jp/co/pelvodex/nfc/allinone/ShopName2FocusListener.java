/*
 * On focus loss, normalizes the second shop name and replaces the field's text with the stored
 * shopData.shop2.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class ShopName2FocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;
    final EditText editText;

    ShopName2FocusListener(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            this.activity.normalizeShop2Name();
            // setText must follow the normalize call; otherwise the field would show the stored
            // value from before normalization.
            this.editText.setText(SalesSendActivity.shopData.shop2);
        }
    }
}
