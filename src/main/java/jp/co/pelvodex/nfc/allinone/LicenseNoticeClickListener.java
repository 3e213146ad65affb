/*
 * For the license notice dialog, the click handler first saves agreement for the notice id
 * resource, then opens LicenseViewActivity.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;
import android.content.Intent;

class LicenseNoticeClickListener implements DialogInterface.OnClickListener {
    final NoticeManager2 owner;

    LicenseNoticeClickListener(NoticeManager2 paramNoticeManager2) {
        this.owner = paramNoticeManager2;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Agreement is saved before the new activity starts, whichever button index arrives.
        this.owner.saveAgreement(this.owner.activity, this.owner.activity.getString(R.string.oshirase05_id));
        Intent localIntent = new Intent(this.owner.activity, LicenseViewActivity.class);
        this.owner.activity.startActivity(localIntent);
    }
}
