/*
 * Dialog button handler that records the agreement with an empty value through the owning dialog,
 * then finishes its activity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener {

    final EulaDialog2 owner;

    DialogFinishListener(EulaDialog2 owner) {this.owner = owner;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveAgreement(owner.activity, "");
        owner.activity.finish();
    }
}
