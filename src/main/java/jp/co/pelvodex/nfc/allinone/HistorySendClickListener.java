/*
 * Click handler that shows the name warning for its edit text, passing null as the last argument.
 * It goes through HistorySendActivity's static helper and activity rather than the activity passed
 * in.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class HistorySendClickListener implements View.OnClickListener {
    final HistorySendActivity activity;
    final EditText editText;

    HistorySendClickListener(HistorySendActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        HistorySendActivity.helper.showNameWarning(
                HistorySendActivity.activity, editText, null);
    }
}
