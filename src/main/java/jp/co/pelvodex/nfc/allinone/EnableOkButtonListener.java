/*
 * Enables the positive button of the dialog held in the static EulaDialog2.dialog once the watched
 * scroll view reports that it has reached its bottom.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;

class EnableOkButtonListener implements ScrollToBottomView.OnScrollBottomListener {
    final EulaDialog2 owner;

    EnableOkButtonListener(EulaDialog2 activity) {
        this.owner = activity;
    }

    @Override
    public void onScrollBottom(ScrollToBottomView dialog) {

        // 「同意する」ボタンを enabled にする。
        AlertDialog eulaDialog = EulaDialog2.dialog;
        // The static field may not hold a dialog yet, and in that case the callback does nothing.
        if (eulaDialog != null) {
            eulaDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
