/*
 * Dialog key listener that finishes the owning dialog's activity when Back or Search is pressed,
 * consuming the key; every other key returns false so the dialog handles it normally.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final EulaDialog2 owner;

    BackKeyListener(EulaDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_SEARCH ) {

            owner.activity.finish();

            return true;
        }
        return false;
    }
}
