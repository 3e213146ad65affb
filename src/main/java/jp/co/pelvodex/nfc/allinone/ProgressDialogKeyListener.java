/*
 * Intercepts Back and Search on the notice dialog; both keys are always consumed, and the dialog
 * closes only once the controller's cancelled flag is set.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
    final NoticeDialog3 controller;

    ProgressDialogKeyListener(NoticeDialog3 controller) {
        this.controller = controller;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) ||
                (keyCode == KeyEvent.KEYCODE_SEARCH)) {
            // ProgressDialogReadyListener sets this flag when the text is scrolled to the bottom.
            if (controller.cancelled) {

                dialog.dismiss();
            }
            return true;
        }

        return false;
    }
}
