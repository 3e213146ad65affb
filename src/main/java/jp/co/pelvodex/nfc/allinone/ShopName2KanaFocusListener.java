/*
 * Normalizes the second shop name's reading when its field loses focus, then shows the stored
 * shopData.shop2k.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class ShopName2KanaFocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;
    final EditText input;

    ShopName2KanaFocusListener(SalesSendActivity owner, EditText input) {
        this.activity = owner;
        this.input = input;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Nothing happens on gaining focus; only leaving the field commits the value.
            activity.normalizeShop2Kana();
            input.setText(SalesSendActivity.shopData.shop2k);
        }
    }
}
