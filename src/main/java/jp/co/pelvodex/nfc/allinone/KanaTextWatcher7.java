/*
 * Checks a kana input field while the user types. After each change it copies the field's text
 * into the static GateBusSendActivity.station.name1Kana, then shows or hides a warning view. The
 * warning appears only for non-empty text that holds a character outside hiragana, the katakana
 * middle dot, the long-vowel mark and whitespace.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class KanaTextWatcher7 implements TextWatcher {
    final GateBusSendActivity activity;
    final EditText text;

    KanaTextWatcher7(GateBusSendActivity activity, EditText text) {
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
        SpannableStringBuilder stext = (SpannableStringBuilder) text.getText();
        // Every edit writes straight into the static station.name1Kana.
        GateBusSendActivity.station.name1Kana = stext.toString();

        TextView warn = activity.findViewById(R.id.textStationKanaErr);
        if(!activity.isNullOrEmpty(GateBusSendActivity.station.name1Kana)) {
            // For example, "さくら" passes, while katakana "サクラ" or Latin letters show the warning.
            // Only the two katakana-block marks from U+30FB to U+30FC are allowed.
            if (!GateBusSendActivity.station.name1Kana.matches("^[\\u3040-\\u309F\\u30FB-\\u30FC\\s]+$")) {
                warn.setVisibility(View.VISIBLE);
            }
            else {
                warn.setVisibility(View.GONE);
            }
        }
        else {
            // Empty text also hides the warning, so clearing the field removes it.
            warn.setVisibility(View.GONE);
        }
    }
}
