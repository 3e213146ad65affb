package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

/// フォーカス
class TermRegiNumFocusListener implements View.OnFocusChangeListener {

    /// 親アクティビティ
    final SalesSendActivity activity;

    /// 親フィールド
    final EditText          text;

    //------------------------------------------------------------------------------------------
    /// コンストラクタ
    //------------------------------------------------------------------------------------------
    TermRegiNumFocusListener(SalesSendActivity actv, EditText t) {
        activity = actv;
        text = t;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This runs only when focus is lost. formatPosNumber must write shopData.termRegiTermNum before
        // the field shows it, so these two steps keep this order.
        if (!hasFocus) {
            // フォーカスが外れたら入力値を整形する
            activity.normalizeTermRegiTermNum();

            // 整形した値を表示する
            text.setText(SalesSendActivity.shopData.termRegiTermNum);
        }
    }

}
