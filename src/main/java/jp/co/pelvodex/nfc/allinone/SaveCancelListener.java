package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

/** Cancel (button or back key) of the save dialog: the data waiting to be saved is dropped. */
class SaveCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final AppHelper owner;

    SaveCancelListener(AppHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.clearPendingSave();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.clearPendingSave();
    }
}
