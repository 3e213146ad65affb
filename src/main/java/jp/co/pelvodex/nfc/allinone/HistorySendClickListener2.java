package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;

class HistorySendClickListener2 implements View.OnClickListener {
    final HistorySendActivity activity;
    final EditText editText;

    HistorySendClickListener2(HistorySendActivity historySendActivity, EditText editText) {
        this.activity = historySendActivity;
        this.editText = editText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Null is passed as the third argument, while ShopPositionClickListener passes the current
        // location text there.
        HistorySendActivity.helper.pickLocation(HistorySendActivity.activity, this.editText, null);
    }
}
