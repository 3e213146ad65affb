/*
 * Handles the OK button of the notice dialog: it records the ID from oshirase06_id as agreed and
 * does not change screens.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoticeOkListener implements DialogInterface.OnClickListener {
    final AgreementNotice owner;
    NoticeOkListener(AgreementNotice owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveAgreedKey(owner.activity,
                owner.activity.getString(R.string.oshirase06_id));
    }
}
