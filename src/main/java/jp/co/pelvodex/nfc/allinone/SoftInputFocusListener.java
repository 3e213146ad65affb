/*
 * Once the watched view gains focus, sets the given AlertDialog's window to keep the soft keyboard
 * always visible. Losing focus changes nothing, so the mode stays set after that.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

// フォーカス制御
class SoftInputFocusListener implements View.OnFocusChangeListener {

    SoftInputFocusListener(PastHistoryDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    final PastHistoryDialog owner;
    final AlertDialog dialog;
}
