package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

/**
 * 入力フィールドがフォーカスを失ったときのリスナー。
 */
class ManageShopNo1FocusListener implements View.OnFocusChangeListener {

    /** おもて画面 */
    final SalesSendActivity activity;

    /** テキスト */
    final EditText view;

    /**
     * コンストラクタ。
     * @param activity おもて画面
     * @param editText 入力欄のビュー
     */
    ManageShopNo1FocusListener(final SalesSendActivity activity, final EditText editText) {
        this.activity = activity;
        this.view = editText;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // On losing focus the input is committed, then the field is reset to the committed
        // shopData.kanriShop2.
        if(!hasFocus) {
            activity.formatKanriShop2();
            view.setText(SalesSendActivity.shopData.kanriShop2);
        }
    }
}
