/*
 * When the notice text is scrolled to the bottom, enables the dialog's positive button and sets
 * the controller's cancelled flag, which lets Back or Search close it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ProgressDialogReadyListener implements ScrollToBottomView.OnScrollBottomListener {
    final NoticeDialog3 controller;

    ProgressDialogReadyListener(NoticeDialog3 controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollBottom(ScrollToBottomView view) {
        if (NoticeDialog3.dialog != null) {
            NoticeDialog3.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            controller.cancelled = true;
        }
    }
}
