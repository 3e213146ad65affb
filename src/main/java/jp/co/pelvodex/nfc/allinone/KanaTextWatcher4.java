/*
 * Keeps HistorySendActivity.history.toStation.name2Kana in step with a reading field on the
 * history send screen: after each edit it copies the field's text into that static model and shows
 * or hides the reading error label.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 履歴送信画面のふりがなテキストエリア更新リスナークラス
 *
 */
class KanaTextWatcher4 implements TextWatcher {
    final HistorySendActivity activity;
    final EditText text;
    /**
     * 使用するインスタンス変数を保存
     * @param activity 履歴送信画面
     * @param text ふりがなのテキストエリア
     */
    KanaTextWatcher4(HistorySendActivity activity, EditText text){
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
        // 現在のテキストエリアの内容を取得
        SpannableStringBuilder sp = (SpannableStringBuilder)text.getText();
        // The text is stored even when it fails the check below.
        HistorySendActivity.history.toStation.name2Kana = sp.toString();
        TextView err = (TextView) activity.findViewById(R.id.textStationToSubNameKanaErr);
        // The error is hidden for blank text or text made only of hiragana, the katakana middle
        // dot, the prolonged sound mark and whitespace; e.g. とうきょう passes, while トウキョウ or abc
        // shows it.
        if (activity.isBlank(HistorySendActivity.history.toStation.name2Kana) 
                || HistorySendActivity.history.toStation.name2Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$"))
            err.setVisibility(View.GONE);
        else
            err.setVisibility(View.VISIBLE);
    }
}
