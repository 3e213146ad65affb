/*
 * Dialog button handler that asks the static CardHistory.activity for write access to external
 * storage. It uses request code 1357, which the permission result callback receives to match this
 * request.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class StoragePermissionClickListener2 implements DialogInterface.OnClickListener {
    final CardHistory cardHistoryDb;

    StoragePermissionClickListener2(CardHistory cardHistoryDb) {
        this.cardHistoryDb = cardHistoryDb;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        CardHistory.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1357);
    }
}
