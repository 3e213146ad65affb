/*
 * Keeps the departure station's first name in the static HistorySendActivity.history in step with
 * an edit box. It asks the activity to refresh a warning in the status view after each change.
 * Only afterTextChanged does work.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

class HistorySendTextWatcher implements TextWatcher {
    final HistorySendActivity activity;
    final EditText editText;
    final TextView statusView;

    HistorySendTextWatcher(HistorySendActivity activity, EditText editText, TextView statusView) {
        this.activity = activity;
        this.editText = editText;
        this.statusView = statusView;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The full current text, not the changed range, replaces name1. The warning is then
        // checked against it together with the unchanged name2.
        SpannableStringBuilder text = (SpannableStringBuilder) this.editText.getText();
        HistorySendActivity.history.fromStation.name1 = text.toString();
        this.activity.showNameWarning(HistorySendActivity.history.fromStation.name1, HistorySendActivity.history.fromStation.name2, this.statusView);
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
    }
}
