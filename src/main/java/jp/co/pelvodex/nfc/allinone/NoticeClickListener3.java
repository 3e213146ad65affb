/*
 * Dialog listener that, whichever button is pressed, passes the helper's activity and the string
 * resource oshirase06_id to the helper's saveAgreedKey.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoticeClickListener3 implements DialogInterface.OnClickListener {

    final AgreementNotice helper;

    NoticeClickListener3(AgreementNotice helper) { this.helper = helper; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.saveAgreedKey(helper.activity, helper.activity.getString(R.string.oshirase06_id));
    }
}
