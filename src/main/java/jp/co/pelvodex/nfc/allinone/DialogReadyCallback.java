/*
 * When the scroll view reports reaching its bottom, this enables the positive button of the shared
 * TrainCardSalesDialog dialog.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;

class DialogReadyCallback implements ScrollToBottomView.OnScrollBottomListener {
    final TrainCardSalesDialog owner;

    DialogReadyCallback(TrainCardSalesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollBottom(ScrollToBottomView dialog) {
        AlertDialog alertDialog = TrainCardSalesDialog.dialog;
        // Nothing happens while the shared dialog is null.
        if (alertDialog == null)
            return;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
