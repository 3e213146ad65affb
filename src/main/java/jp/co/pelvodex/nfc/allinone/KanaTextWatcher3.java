/*
 * Keeps the destination station's kana name in the shared static history in step with an input
 * field, and after each edit shows or hides an error label for that field. The before and
 * on-change callbacks do nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class KanaTextWatcher3 implements TextWatcher {
    final HistorySendActivity activity;
    final EditText input;

    KanaTextWatcher3(HistorySendActivity owner, EditText input) {
        this.activity = owner;
        this.input = input;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cast assumes the field's Editable is a SpannableStringBuilder; any other Editable
        // class would throw ClassCastException.
        SpannableStringBuilder text = (SpannableStringBuilder) input.getText();
        HistorySendActivity.history.toStation.name1Kana = text.toString();
        // 入力エラーの表示
        TextView errorView = (TextView) activity.findViewById(R.id.textStationToKanaErr);
        // The error shows only for non-blank text with a character outside Unicode's Hiragana
        // block, the two characters U+30FB to U+30FC, and whitespace; blank text always hides it.
        if (!activity.isBlank(HistorySendActivity.history.toStation.name1Kana) && !HistorySendActivity.history.toStation.name1Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
