/*
 * Dialog button listener that, for any button, saves agreement to the notice whose id is the
 * oshirase02_id string. The manager's own activity is passed on to saveAgreement.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class NoticeClickListener2 implements DialogInterface.OnClickListener {

    final NoticeManager activity;

    NoticeClickListener2(NoticeManager manager) {
        activity = manager;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.saveAgreement(activity.activity, activity.activity.getString(R.string.oshirase02_id));
    }
}
