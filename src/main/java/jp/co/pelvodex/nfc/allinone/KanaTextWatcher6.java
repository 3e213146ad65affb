/*
 * Checks the kana reading of the departure station as it is typed. After each change it copies the
 * field's text into the shared history record, then shows the error label when the text holds
 * characters outside the accepted set and hides it otherwise.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class KanaTextWatcher6 implements TextWatcher {
    final HistorySendActivity activity;
    final EditText input;

    KanaTextWatcher6(HistorySendActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // The cast relies on the EditText's editable text being a SpannableStringBuilder, as the
        // default editable factory produces.
        SpannableStringBuilder sp = (SpannableStringBuilder) this.input.getText();
        // Stored before the check, so an invalid reading is still kept in the record; only the
        // label signals the error.
        HistorySendActivity.history.fromStation.name1Kana = sp.toString();
        TextView view = (TextView) activity.findViewById(R.id.textStationFromKanaErr);
        // Empty text passes. Otherwise only hiragana (U+3040–309F), U+30FB, U+30FC and whitespace
        // are accepted.
        if (activity.isBlank(HistorySendActivity.history.fromStation.name1Kana)
                || HistorySendActivity.history.fromStation.name1Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
            // For example "とうきょう" hides the label, while "トウキョウ" shows it, because katakana
            // letters lie outside U+3040–309F.
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
    }

}
