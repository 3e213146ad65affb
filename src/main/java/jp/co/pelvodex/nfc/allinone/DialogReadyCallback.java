package jp.co.pelvodex.nfc.allinone;

import android.app.AlertDialog;

class DialogReadyCallback implements AsyncDialog.DialogListener {
    final TrainCardSalesDialog owner;

    DialogReadyCallback(TrainCardSalesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollBottom(AsyncDialog dialog) {
        AlertDialog alertDialog = TrainCardSalesDialog.dialog;
        if (alertDialog == null)
            return;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
