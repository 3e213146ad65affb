package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class SalesSendDialogListener implements DialogInterface.OnClickListener {
    final SalesSendActivity activity;
    SalesSendDialogListener(SalesSendActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // clearSavedData runs before finish, while the activity is still alive.
        activity.clearSavedData();
        activity.finish();
    }
}
