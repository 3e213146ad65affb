/*
 * Commits the first shop name's reading when its field loses focus; gaining focus does nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

/**
 * 売上送信画面：フォーカスロストリスナー
 */
class ShopName1KanaFocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;
    final EditText textField;

    ShopName1KanaFocusListener(SalesSendActivity activity, EditText editText) {
        this.activity = activity;
        this.textField = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {

            // フォーカスを失った場合は、入力値を整えて再表示する。
            activity.normalizeShop1Kana();
            // The field shows shop1k rather than the typed text, so it ends up exactly as
            // normalizeShop1Kana left the stored value.
            textField.setText(SalesSendActivity.shopData.shop1k);
        }
    }
}
