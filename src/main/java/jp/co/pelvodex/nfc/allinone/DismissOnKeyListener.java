/*
 * Dialog key handler: the back or search key clears MainActivity.dumpOnly, dismisses the shared
 * MainActivity.alertDialog when one is set, and consumes the event. Every other key returns false,
 * so the dialog handles it as usual.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnKeyListener implements  DialogInterface.OnKeyListener {

    final MainActivity activity;

    /**
     * コンストラクタ
     * @param _activity 本体画面のアクティビティ
     */
    DismissOnKeyListener(final MainActivity _activity) {
        this.activity = _activity;
    }

    // ポップアップ型ダイアログの表示中にキーが押された時の処理
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            MainActivity.dumpOnly = false;
            if (MainActivity.alertDialog != null) MainActivity.alertDialog.dismiss();
            return true;
        }

        return false;
    }

}
