/*
 * Records agreement to the terms through EulaDialog2 with the eula_is_agreed_id string, then
 * starts scanning in the owning activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class EulaConfirmClickListener implements DialogInterface.OnClickListener {
    final EulaDialog2 owner;

    EulaConfirmClickListener(EulaDialog2 activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // 規約に同意したことを保存する。
        owner.saveAgreement(owner.activity, owner.activity.getString(R.string.eula_is_agreed_id));
        // Scanning begins only after the agreement has been written.
        owner.activity.startScan();
    }
}
