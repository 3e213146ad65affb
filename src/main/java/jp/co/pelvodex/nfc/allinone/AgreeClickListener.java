/*
 * Handles the notice dialog's OK button: each click stores the notice id string from resources as
 * agreed, through the owning NoticeDialog2's saveAgreement.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class AgreeClickListener implements DialogInterface.OnClickListener {
    final NoticeDialog2 owner;
    
    AgreeClickListener(NoticeDialog2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.saveAgreement(owner.activity, owner.activity.getString(R.string.oshirase07_id));
    }
}
