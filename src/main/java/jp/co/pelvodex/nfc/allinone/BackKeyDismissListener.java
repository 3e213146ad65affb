/*
 * Dialog key listener that swallows two key codes so the dialog ignores them.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final EulaDialog dialog;

    BackKeyDismissListener(EulaDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returning true for codes 4 and 84 consumes the event; other keys return false and keep the
     * dialog's default handling.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
            case 84:
                return true;
            default:
                return false;
        }
    }
}
