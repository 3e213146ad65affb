/*
 * Dialog key listener that, for the back or search key, unchecks the owner's checkBox, dismisses
 * the dialog and consumes the key; other keys are passed on. The action is not checked, so both
 * the down and the up event of a press run this path.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.view.KeyEvent;

/////////////////////////////////////////////
// リスナークラス（ダイアログの戻るキー・検索キー処理）
class SettingsKeyListener implements DialogInterface.OnKeyListener {
    final TrainCardSalesDialog owner;

    SettingsKeyListener(TrainCardSalesDialog owner) {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // 戻るキー・検索キーの処理
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_SEARCH) {
            // チェックボックスの状態を戻す
            owner.checkBox.setChecked(false);
            // The dismiss runs only when a dialog was passed in.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Consuming the key stops the dialog's default back handling, so the checkbox reset
            // above always comes before closing.
            return true;
        }
        return false;
    }
}
