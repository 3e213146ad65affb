/*
 * Checks the hiragana reading of the destination station name while the user types. It copies the
 * text into the shared history record and shows or hides the error label.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class KanaTextWatcher5 implements TextWatcher {
    final HistorySendActivity activity;
    final EditText textField;

    KanaTextWatcher5(HistorySendActivity activity, EditText text) {
        this.activity = activity;
        this.textField = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 入力値がひらがな以外を含む場合はエラーを表示する。
        SpannableStringBuilder spannable = (SpannableStringBuilder) textField.getText();
        // The static record is updated on every change, before the check, so it also holds text
        // that fails the check.
        HistorySendActivity.history.toStation.name3Kana = spannable.toString();

        TextView textView = (TextView) activity.findViewById(R.id.textStationToExtNameKanaErr);
        // Accepts one or more characters from hiragana (U+3040–U+309F), the middle dot or
        // long-vowel mark (U+30FB–U+30FC) and whitespace. For example, "とうきょう" passes, while "東京"
        // or Latin letters show the error.
        if (!activity.isBlank(HistorySendActivity.history.toStation.name3Kana)
                && !HistorySendActivity.history.toStation.name3Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
