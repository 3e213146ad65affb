/*
 * On show, reports a zero scroll change to the ScrollToBottomView so its scroll handling runs once
 * before any user scroll; the owner object is only stored.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class ShowScrollResetListener implements DialogInterface.OnShowListener {
    final ScrollToBottomView scroller;
    final Object dialog;

    /** dialog: the owner of the shown dialog (EulaDialog, EulaHelper, EulaDialog2 ...). */
    ShowScrollResetListener(Object dialog, ScrollToBottomView asyncDialog) {
        this.dialog = dialog;
        this.scroller = asyncDialog;
    }

    public void onShow(DialogInterface dialog) {
        this.scroller.onScrollChanged(0, 0, 0, 0);
    }
}
