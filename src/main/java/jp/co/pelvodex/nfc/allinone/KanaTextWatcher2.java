/*
 * Reacts to each edit of the kana field. It reads the field's whole text, stores it in the shared
 * static history, and sets the error label's visibility. The two other TextWatcher callbacks do
 * nothing.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Copies the field into history.fromStation.name3Kana on every change. Shows the kana error label only for
 * non-blank text with characters outside the accepted set.
 */
class KanaTextWatcher2 implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;

    KanaTextWatcher2(HistorySendActivity paramHistorySendActivity, EditText paramEditText) {
        this.activity = paramHistorySendActivity;
        this.editText = paramEditText;
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
        // The cast assumes the EditText's Editable is a SpannableStringBuilder.
        SpannableStringBuilder localSpannableStringBuilder = (SpannableStringBuilder) this.editText.getText();
        HistorySendActivity.history.fromStation.name3Kana = localSpannableStringBuilder.toString();
        TextView localTextView = (TextView) this.activity.findViewById(R.id.textStationFromExtNameKanaErr);
        // Blank text is handled first. The regex below needs at least one character, so empty text
        // would otherwise show the label.
        if (this.activity.isBlank(HistorySendActivity.history.fromStation.name3Kana)) {
            localTextView.setVisibility(View.GONE);
            return;
        }
        // The accepted set is the Unicode Hiragana block U+3040 to U+309F, U+30FB and U+30FC, and
        // whitespace. Example: hiragana text passes, but full katakana letters turn the label on.
        if (HistorySendActivity.history.fromStation.name3Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
            localTextView.setVisibility(View.GONE);
            return;
        }
        localTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }
}
