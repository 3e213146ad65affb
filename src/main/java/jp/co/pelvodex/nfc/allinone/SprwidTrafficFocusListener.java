/*
 * Re-checks a SalesSendActivity field when it loses focus and shows or hides the error text
 * textTermInfoSprwidTrafficErr to match the result of checkSprwidTraffic(true).
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.TextView;

// 入力欄のフォーカスが変化したときのリスナー
class SprwidTrafficFocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;

    // コンストラクタ
    SprwidTrafficFocusListener(SalesSendActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    // フォーカスが変化したときの処理
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // フォーカスが外れたらエラーをチェック
        if (hasFocus == false) {
            boolean isError = activity.checkSprwidTraffic(true);
            TextView textErrMsg = activity.findViewById(R.id.textTermInfoSprwidTrafficErr);
            // GONE rather than INVISIBLE, so the error line takes no layout space once a later
            // check passes.
            textErrMsg.setVisibility(isError ? View.VISIBLE : View.GONE);
        }
    }
}
