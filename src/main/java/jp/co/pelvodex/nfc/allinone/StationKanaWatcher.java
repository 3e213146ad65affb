/*
 * Text watcher that, after every edit, copies the field's text into the static station's name3Kana
 * and shows or hides the kana error label. Only afterTextChanged does anything.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class StationKanaWatcher implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText editText;

    StationKanaWatcher(GateBusSendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        SpannableStringBuilder sb;
        // The cast assumes the EditText's Editable is a SpannableStringBuilder.
        sb = ((SpannableStringBuilder)editText.getText());
        GateBusSendActivity.station.name3Kana = sb.toString();
        TextView kanaErr = (TextView)activity.findViewById(
                R.id.textStationExtNameKanaErr);
        // The error is hidden when activity.isNullOrEmpty accepts the text, or when the text holds
        // only hiragana (U+3040–U+309F), the middle dot or prolonged sound mark (U+30FB–U+30FC)
        // and whitespace, e.g. "とうきょう". Any other character, such as katakana "ト", shows the
        // error.
        if (activity.isNullOrEmpty(GateBusSendActivity.station.name3Kana) ||
                GateBusSendActivity.station.name3Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
            kanaErr.setVisibility(View.GONE);
        } else {
            kanaErr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
